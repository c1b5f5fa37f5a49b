// Part of the stand-in host, not of any real API: the loader. It finds each mod by its
// META-INF/neoforge.mods.toml, builds its @Mod class with a mod bus, registers its
// @EventBusSubscriber classes for the chosen side, fires registration, the capability event and,
// on a client, the renderer event, and notes the dimensions the mods ship.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllItems;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Unlike the real loader, it loads on first call with one fixed side per process and fires no
 * setup, config or other lifecycle events beyond registration, capabilities and renderers.
 */
public final class Host {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
    private static final Map<ResourceLocation, DimensionType> DIMENSIONS = new LinkedHashMap<>();
    private static Dist side;

    private Host() {
    }

    /**
     * Loads every mod on the classpath once per process, as the game starts once; a second call
     * for the same side does nothing.
     */
    public static synchronized void load(Dist dist) {
        if (side != null) {
            if (side != dist) {
                throw new IllegalStateException("Already loaded as " + side);
            }
            return;
        }
        side = dist;
        // The host's own content is registered before any mod's, as the game's is.
        List.of(Items.AIR, Fluids.WATER, AllBlockEntityTypes.MOTOR, AllItems.WRENCH);
        List<ModContainer> containers = new ArrayList<>();
        try {
            for (URL toml : Collections.list(Host.class.getClassLoader().getResources(MODS_TOML))) {
                containers.addAll(loadMods(toml, dist));
            }
        } catch (IOException | ReflectiveOperationException | URISyntaxException exception) {
            throw new IllegalStateException("Mod loading failed", exception);
        }
        // Only these five registries get a RegisterEvent, while the game fires one for every
        // registry, so mod entries for any other registry are never added.
        fireRegistration(containers, Registries.BLOCK);
        fireRegistration(containers, Registries.FLUID);
        fireRegistration(containers, Registries.ITEM);
        fireRegistration(containers, Registries.BLOCK_ENTITY_TYPE);
        fireRegistration(containers, Registries.CREATIVE_MODE_TAB);
        postToMods(containers, new RegisterCapabilitiesEvent());
        if (dist.isClient()) {
            postToMods(containers, new EntityRenderersEvent.RegisterRenderers());
        }
    }

    public static Map<ResourceLocation, DimensionType> dimensions() {
        return Collections.unmodifiableMap(DIMENSIONS);
    }

    /**
     * Sable is an optional mod; a run switches its stand-in on or off.
     */
    public static void enableSable(boolean enabled) {
        if (enabled) {
            ModList.get().add("sable");
        } else {
            ModList.get().remove("sable");
        }
    }

    private static <T> void fireRegistration(List<ModContainer> containers, ResourceKey<? extends Registry<T>> key) {
        postToMods(containers, new RegisterEvent(key, BuiltInRegistries.byKey(key)));
    }

    private static void postToMods(List<ModContainer> containers, Event event) {
        containers.forEach(container -> container.getEventBus().post(event));
    }

    private static List<ModContainer> loadMods(URL toml, Dist dist) throws IOException, ReflectiveOperationException, URISyntaxException {
        List<String> entries = listEntries(toml);
        List<ModContainer> containers = new ArrayList<>();
        Matcher modIds = MOD_ID.matcher(read(toml));
        while (modIds.find()) {
            String modId = modIds.group(1);
            ModList.get().add(modId);
            IEventBus modBus = BusBuilder.builder()
                    .classChecker(eventType -> {
                        if (!IModBusEvent.class.isAssignableFrom(eventType)) {
                            throw new IllegalArgumentException(eventType + " is not a mod bus event");
                        }
                    })
                    .build();
            ModContainer container = new ModContainer(modId, modBus);
            containers.add(container);
            for (String entry : entries) {
                if (entry.endsWith(".class") && !entry.endsWith("module-info.class")) {
                    Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, Host.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        construct(type, container);
                    }
                }
            }
            for (String entry : entries) {
                if (entry.endsWith(".class")) {
                    Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, Host.class.getClassLoader());
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(dist)) {
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                    }
                }
            }
        }
        // Dimensions are read from the classpath once at load and only their type's min_y is kept,
        // whereas the game reads them from data packs for each world.
        for (String entry : entries) {
            Matcher dimension = DIMENSION.matcher(entry);
            if (dimension.matches()) {
                DIMENSIONS.put(ResourceLocation.fromNamespaceAndPath(dimension.group(1), dimension.group(2)), readDimensionType(entry));
            }
        }
        return containers;
    }

    /**
     * The mod's constructor may take the mod bus, the container and the side, in any order.
     */
    private static void construct(Class<?> type, ModContainer container) throws ReflectiveOperationException {
        // The real loader rejects a mod without a constructor whose parameters are all of these
        // kinds; this takes the first public constructor and passes null for any other parameter.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = Stream.of(constructor.getParameterTypes())
                .map(parameter -> parameter == IEventBus.class ? container.getEventBus()
                        : parameter == ModContainer.class ? container
                        : parameter == Dist.class ? side
                        : null)
                .toArray();
        constructor.newInstance(arguments);
    }

    /**
     * The entries beside the mods file: a folder is walked, a jar is listed.
     */
    private static List<String> listEntries(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                return jar.stream().map(entry -> entry.getName()).toList();
            }
        }
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(file -> root.relativize(file).toString().replace('\\', '/')).toList();
        }
    }

    private static DimensionType readDimensionType(String dimensionEntry) throws IOException {
        JsonObject dimension = readJson(dimensionEntry);
        ResourceLocation type = ResourceLocation.parse(dimension.get("type").getAsString());
        JsonObject typeJson = readJson("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
        return new DimensionType(typeJson.get("min_y").getAsInt());
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream stream = Host.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream stream = url.openStream()) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public record DimensionType(int minY) {
    }
}
