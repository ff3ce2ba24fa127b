package com.elsanor.mobifitnessdemo.api.network.json

/** Every server answer wraps its data as {result: ...}. */
class ResponseJson<T>(val result: T)
