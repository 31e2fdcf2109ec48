/*
 * Moshi adapter factory for the app's own Kotlin classes (label documents, saved state). Each class
 * is read and written through its properties' backing fields; a property's JSON name is the
 * Json(name = ...) given on the property, its constructor parameter or its field, else its own
 * name. Enums, platform and library types are left to Moshi's built-in adapters.
 */
package json

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField

open class JsonAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // A type with a qualifier annotation is left to other factories, because this adapter
        // would ignore the qualifier.
        if (annotations.isNotEmpty()) return null
        val raw = Types.getRawType(type)
        if (raw.isEnum || raw.isInterface || raw.isArray || raw.isPrimitive || Modifier.isAbstract(raw.modifiers)) return null
        // Kotlin puts kotlin.Metadata on the classes it compiles, so only Kotlin classes get this
        // adapter; Java and platform classes go to Moshi's built-ins.
        if (!raw.isAnnotationPresent(Metadata::class.java)) return null
        val kClass = raw.kotlin
        // Constructor parameters are read only for Json annotations placed on them; when
        // reflection fails or there is no primary constructor, the list is empty.
        val params = runCatching { kClass.primaryConstructor?.parameters }.getOrNull().orEmpty()
        val bindings = LinkedHashMap<String, Pair<Field, JsonAdapter<Any?>>>()
        for (property in kClass.memberProperties) {
            val field = property.javaField ?: continue
            // Fields whose name holds '$', such as a delegated property's x$delegate field, are
            // skipped.
            if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.name.contains('$')) continue
            val json = property.findAnnotation<Json>() ?: field.getAnnotation(Json::class.java)
                ?: params.firstOrNull { it.name == property.name }?.findAnnotation<Json>()
            if (json?.ignore == true) continue
            // Json(name) left at UNSET_NAME falls back to the property name; when two properties
            // get the same name, the later one replaces the earlier in the map.
            val name = json?.name?.takeUnless { it == Json.UNSET_NAME } ?: property.name
            field.isAccessible = true
            bindings[name] = field to moshi.adapter<Any?>(field.genericType)
        }
        // nullSafe reads a JSON null as null and writes a null value as null, so FieldsAdapter
        // never sees either.
        return FieldsAdapter(raw, bindings).nullSafe()
    }

    private class FieldsAdapter(
        private val raw: Class<*>,
        private val bindings: Map<String, Pair<Field, JsonAdapter<Any?>>>
    ) : JsonAdapter<Any>() {

        override fun fromJson(reader: JsonReader): Any {
            // The instance is made before reading, so a field missing from the JSON keeps what
            // newInstance left: the no-arg constructor's value, or zero, false or null.
            val instance = newInstance(raw)
            reader.beginObject()
            while (reader.hasNext()) {
                val binding = bindings[reader.nextName()]
                // Unknown names are skipped. A null for a primitive field is skipped too, because
                // Field.set cannot store null into a primitive.
                if (binding == null || reader.peek() == JsonReader.Token.NULL && binding.first.type.isPrimitive) {
                    reader.skipValue()
                    continue
                }
                binding.first.set(instance, binding.second.fromJson(reader))
            }
            reader.endObject()
            return instance
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            writer.beginObject()
            for ((name, binding) in bindings) {
                // Null fields are left out of the output, so reading it back leaves them as
                // newInstance set them.
                val fieldValue = binding.first.get(value) ?: continue
                writer.name(name)
                binding.second.toJson(writer, fieldValue)
            }
            writer.endObject()
        }

        override fun toString() = "JsonAdapter(${raw.name})"
    }

    companion object {
        /** Uses the no-argument constructor, else allocates without one, as Moshi does for plain classes. */
        fun newInstance(raw: Class<*>): Any {
            raw.declaredConstructors.firstOrNull { it.parameterCount == 0 }?.let {
                it.isAccessible = true
                return it.newInstance()
            }
            // Without a no-argument constructor, allocateInstance makes the object without running
            // any constructor or initializer, so every field starts at zero, false or null.
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val unsafeField = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }
            return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafeField.get(null), raw)!!
        }
    }
}
