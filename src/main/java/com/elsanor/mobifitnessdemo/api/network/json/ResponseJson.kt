/*
 * The envelope every endpoint returns; the payload sits under "result".
 */
package com.elsanor.mobifitnessdemo.api.network.json

class ResponseJson<T>(val result: T)
