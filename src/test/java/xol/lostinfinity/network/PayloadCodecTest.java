/*
 * Round-trips every network payload through its registered codec. Reflection finds each record
 * nested in LegacyNetwork or LegacyCthulhuSwordNetwork that implements CustomPacketPayload, and
 * the test builds one sample of each, keyed by payload id. It then requires the started mod's
 * registrar to hold as many registrations as there are samples. Each registration must have a
 * sample, and its codec must encode and decode that sample back equal, reading every byte it
 * wrote.
 */
package xol.lostinfinity.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.RecordComponent;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import example.ExampleLoader;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

/** Every payload the started mod registers decodes back equal through its registered codec. */
class PayloadCodecTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredCodecRoundTrips() throws Exception {
        Map<ResourceLocation, CustomPacketPayload> samples = new HashMap<>();
        // Only these two classes are scanned, so a payload record declared anywhere else has no
        // sample and fails the count or the null check below.
        for (Class<?> owner : new Class<?>[] {LegacyNetwork.class, LegacyCthulhuSwordNetwork.class}) {
            for (Class<?> nested : owner.getDeclaredClasses()) {
                if (nested.isRecord() && CustomPacketPayload.class.isAssignableFrom(nested)) {
                    CustomPacketPayload sample = sample(nested);
                    // Two records with the same id would overwrite each other here, leaving one
                    // sample and making the size check fail.
                    samples.put(sample.type().id(), sample);
                }
            }
        }
        var registrations = ExampleLoader.started().payloads().payloads();
        // With no id registered twice, this count catches a record that is never registered, and
        // the lookup below catches a registration that has no record.
        assertEquals(samples.size(), registrations.size());
        for (PayloadRegistrar.Registration<?> registration : registrations) {
            CustomPacketPayload sample = samples.get(registration.type().id());
            assertNotNull(sample, registration.type().id().toString());
            // The raw cast lets one loop drive codecs of every payload type; each codec only sees
            // a sample of its own type because the sample is looked up by the same id.
            StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec) registration.codec();
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, sample);
            assertEquals(sample, codec.decode(buffer), registration.type().id().toString());
            // No readable bytes left shows decode consumed exactly what encode wrote, so a codec
            // that writes a field it never reads fails even when the decoded record compares
            // equal.
            assertEquals(0, buffer.readableBytes(), registration.type().id().toString());
        }
    }

    /** A record with a distinct value per component, so swapped or dropped fields fail the round trip. */
    private static CustomPacketPayload sample(Class<?> record) throws Exception {
        RecordComponent[] components = record.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            // Each component gets a value derived from its index, so two fields of the same type
            // never share a value. For example, a record of (int, float, boolean, String) gets 1,
            // 1.5F, true, "s3". Any other type falls through to a ResourceLocation, so a component
            // of an unlisted type makes newInstance throw.
            values[i] = types[i] == int.class ? i + 1 : types[i] == float.class ? i + 0.5F
                    : types[i] == boolean.class ? i % 2 == 0 : types[i] == UUID.class ? new UUID(i, i + 1)
                    : types[i] == String.class ? "s" + i : ResourceLocation.fromNamespaceAndPath("lostinfinity", "r" + i);
        }
        // The canonical constructor takes the component types in declaration order; setAccessible
        // lets the test build records that are not public.
        Constructor<?> constructor = record.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return (CustomPacketPayload) constructor.newInstance(values);
    }
}
