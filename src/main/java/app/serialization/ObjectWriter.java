/*
 * Encodes objects to a stream or a byte array by handing each one to a new StreamEncoder. That
 * encoder is built from two class-keyed encoder maps and a fallback encoder. A Builder fills the
 * maps through registerEncoder, called directly or through an EncoderConfig. build copies both
 * maps, so later registrations do not change writers that were already built.
 */
package app.serialization;

import app.encoderconfig.EncoderConfig;
import app.encoderconfig.EncoderRegistry;
import app.encoders.EncodingException;
import app.encoders.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectWriter {
    private final Map encoders;
    private final Map valueEncoders;
    private final ValueEncoder fallbackEncoder;

    ObjectWriter(Map map, Map map2, ValueEncoder valueEncoder) {
        this.encoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = valueEncoder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void encode(Object obj, OutputStream outputStream) throws IOException {
        new StreamEncoder(outputStream, this.encoders, this.valueEncoders, this.fallbackEncoder).writeObject(obj);
    }

    public byte[] encodeToBytes(Object obj) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // An IOException is caught and ignored, and whatever bytes reached the buffer are
            // still returned.
            encode(obj, byteArrayOutputStream);
        } catch (IOException e) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static final class Builder implements EncoderRegistry {
        /**
         * Default fallback; invoking it throws an EncodingException naming the value's canonical
         * class name.
         */
        private static final ValueEncoder defaultEncoder = (obj, objectEncoderContext) -> {
            throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        };
        private final Map encoders = new HashMap();
        private final Map valueEncoders = new HashMap();
        private ValueEncoder fallbackEncoder = defaultEncoder;

        public ObjectWriter build() {
            return new ObjectWriter(new HashMap(this.encoders), new HashMap(this.valueEncoders), this.fallbackEncoder);
        }

        public Builder configure(EncoderConfig encoderConfig) {
            encoderConfig.configure(this);
            return this;
        }

        @Override // app.encoderconfig.EncoderRegistry
        public Builder registerEncoder(Class cls, ValueEncoder valueEncoder) {
            this.encoders.put(cls, valueEncoder);
            // Registering a class removes its entry from the other map, so after this call the
            // class is keyed only in encoders; registering the same class again replaces the
            // earlier encoder.
            this.valueEncoders.remove(cls);
            return this;
        }
    }
}
