package com.ralrano.rn.payment.api

/** start() was given no delegate, or a blank app id, access key, secret key or user token. */
class ParamWrongException : Exception("appID, accessKey, secretKey, userToken and delegate are required")
