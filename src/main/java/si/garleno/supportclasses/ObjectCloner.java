package si.garleno.supportclasses;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies through Java serialization: the copy shares no object with the original, so
 * grouping code can add to a copied position without touching the list it came from. Every
 * object reached must be Serializable, or deepCopy throws.
 */
public class ObjectCloner {

    private ObjectCloner() {
    }

    public static Object deepCopy(Serializable object) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(object);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            return ois.readObject();
        }
    }
}
