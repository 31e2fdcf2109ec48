/*
 * Reads property lists (XML, binary or ASCII) through dd-plist.
 */
package com.epson.lwprint.sdk.formdata;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PlistParser {
    private PlistParser() {
    }

    /**
     * Parses the stream. With toJava the result is plain Java: HashMap for a dictionary, ArrayList
     * for an array, String, Integer (Long when it does not fit), Float for a real (the callers read reals as Float), Boolean, Date, byte[];
     * without it, dd-plist's own object. Null when the stream is not a property list.
     */
    public static Object parse(InputStream stream, boolean toJava) {
        try {
            NSObject root = PropertyListParser.parse(stream);
            return toJava ? convert(root) : root;
        } catch (Exception e) {
            com.epson.lwprint.sdk.LWPrintLogger.w("PlistParser", "parse", e);
            return null;
        }
    }

    private static Object convert(NSObject o) {
        if (o instanceof NSDictionary) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) {
                map.put(e.getKey(), convert(e.getValue()));
            }
            return map;
        }
        if (o instanceof NSArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (NSObject item : ((NSArray) o).getArray()) {
                list.add(convert(item));
            }
            return list;
        }
        if (o instanceof NSString) {
            return ((NSString) o).getContent();
        }
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            switch (n.type()) {
                case NSNumber.BOOLEAN:
                    return n.boolValue();
                case NSNumber.INTEGER:
                    long v = n.longValue();
                    return v == (int) v ? (Object) (int) v : (Object) v;
                default:
                    return n.floatValue();
            }
        }
        if (o instanceof NSDate) {
            return ((NSDate) o).getDate();
        }
        if (o instanceof NSData) {
            return ((NSData) o).bytes();
        }
        return o == null ? null : o.toJavaObject();
    }
}
