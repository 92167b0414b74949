package com.android.bc.sdkdata;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Base of the SDK beans that are compared by content: two objects are equal when they are of the
 * same class and serialize to the same bytes, so a settings page can tell whether an edited copy
 * differs from the one it loaded without every bean writing its own equals. Subclasses keep only
 * serializable fields.
 */
public class BCCmpSerializableObject implements Serializable {
    private static final String TAG = "BCCmpSerializableObject";
    private static final long serialVersionUID = 1L;

    /**
     * The serialized form of this object, or null if a field cannot be serialized.
     */
    protected byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            Log.e(TAG, "(toBytes) --- " + getClass().getName(), e);
            return null;
        }
        return bytes.toByteArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        byte[] mine = toBytes();
        byte[] other = ((BCCmpSerializableObject) o).toBytes();
        return mine != null && Arrays.equals(mine, other);
    }

    @Override
    public int hashCode() {
        byte[] mine = toBytes();
        return mine == null ? System.identityHashCode(this) : Arrays.hashCode(mine);
    }
}
