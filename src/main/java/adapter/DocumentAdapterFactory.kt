/*
 * Moshi adapter factory for DocumentHeader: reads the signature and version of any label document
 * and skips the rest.
 */
package adapter

import json.JsonAdapterFactory

class DocumentAdapterFactory : JsonAdapterFactory()
