/*
 * An IOException carrying an ApiErrorType, so network code may throw it; the message is the type's
 * name.
 */
package com.elsanor.mobifitnessdemo.api

import java.io.IOException

class ApiException(val type: ApiErrorType) : IOException(type.name)
