/*
 * Reads Java-serialized objects while letting a class whose serialVersionUID in the stream differs
 * from the local one still load. For each class descriptor read from the stream,
 * readClassDescriptor looks up the local class of the same name. On a UID mismatch it returns the
 * local descriptor instead, so the stream's data is then read against the local class's layout.
 */
package com.velneza.common.abtesting.content;

import com.velneza.common.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream that tolerates serialVersionUID mismatches by falling back
 * to the local class descriptor.
 */
public class CustomObjectInputStream extends ObjectInputStream {

    public CustomObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

        Class<?> localClass; // the class in the local JVM
        try {
            // Class.forName resolves by name; a name with no local class is logged and the
            // stream's own descriptor is passed on unchanged.
            localClass = Class.forName(resultClassDescriptor.getName());
        } catch (ClassNotFoundException e) {
            Utils.DLog.e("CustomObjectInputStream", "No local class for " + resultClassDescriptor.getName() +  e);
            return resultClassDescriptor;
        }

        ObjectStreamClass localClassDescriptor =  ObjectStreamClass.lookup(localClass);
        if (localClassDescriptor != null) { // only if class implements serializable
            final long localSUID = localClassDescriptor.getSerialVersionUID();
            final long streamSUID = resultClassDescriptor.getSerialVersionUID();
            if (streamSUID != localSUID) { // check for serialVersionUID mismatch.
                final StringBuffer s = new StringBuffer("Overriding serialized class version mismatch: ");
                s.append("local serialVersionUID = ").append(localSUID);
                s.append(" stream serialVersionUID = ").append(streamSUID);
                Exception e = new InvalidClassException(s.toString());
                Utils.DLog.e("CustomObjectInputStream", "Potentially Fatal Deserialization Operation." + e);
                // Once the local descriptor is returned, the two UIDs no longer differ, so the
                // class resolves as if the versions matched. For example, stream UID 1 against
                // local UID 2 yields local 2's descriptor. When the UIDs match, nothing is logged
                // and the stream descriptor is kept.
                resultClassDescriptor = localClassDescriptor; // Use local class descriptor for deserialization
            }
        }
        return resultClassDescriptor;
    }

}
