/*
 * Moshi adapter factory for a view model's Saveable state (LanguageViewModel).
 */
package jsonadapter

import json.JsonAdapterFactory

class SaveableAdapterFactory : JsonAdapterFactory()
