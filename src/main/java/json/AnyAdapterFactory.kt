/*
 * Moshi adapter factory for the saved view-model values (Published.save/load): the values are read
 * back as plain maps, and the app's own classes among them are written through JsonAdapterFactory.
 */
package json

class AnyAdapterFactory : JsonAdapterFactory()
