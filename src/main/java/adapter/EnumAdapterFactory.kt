/*
 * Moshi adapter factory for the label document (DocumentV1): its enums are written by Moshi's own
 * enum adapter under their Json names, and its classes through JsonAdapterFactory.
 */
package adapter

import json.JsonAdapterFactory

class EnumAdapterFactory : JsonAdapterFactory()
