/*
 * Abstract Exception base that carries only a nullable message.
 */
package app.upload

abstract class UploadException(message:String?): Exception(message) {
}
