/*
 * Orders files by name alone, case-sensitively, ignoring their parent directories.
 */
package app.core

import java.io.File

class FileNameComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int = first.name.compareTo(second.name)
}
