/*
 * Loads a weighted pool of entity summons and per-difficulty count ranges from every pack's copy
 * of one JSON file, then serves random picks and equipment from the result. On reload, the files
 * in the resource stack are parsed in order and merged into one mutable settings object and an
 * insertion-ordered map keyed by entity id, so later files override or extend earlier ones. If no
 * file loads, a built-in pool and the default counts replace everything. The result is frozen into
 * an immutable State and published through a volatile field, which pickSummon, hasSummons,
 * rollTotalSummonCount and applyEquipment read without locking.
 */
package com.yd2.ydtwo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.yd2.ydtwo.YDTwo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Datapack-backed summon pool for the Twisted Warden roar.
 *
 * File id:
 * data/ydtwo/twisted_warden/roar_summons.json
 */
public final class TwistedWardenRoarSummonData extends SimplePreparableReloadListener<TwistedWardenRoarSummonData.State> {
    /**
     * Shared instance handed to the reload event; all loaded data lives in the static
     * currentState, not in this object.
     */
    public static final TwistedWardenRoarSummonData INSTANCE = new TwistedWardenRoarSummonData();
    public static final ResourceLocation FILE_ID = new ResourceLocation("ydtwo", "twisted_warden/roar_summons.json");

    /**
     * Upper bound for any count value read from 'counts'; each min and max is clamped into 0..256.
     */
    private static final int MAX_COUNT_VALUE = 256;
    /**
     * Weights above this are clamped down to it, which bounds each entry's share of the long
     * total.
     */
    private static final int MAX_WEIGHT = 1_000_000;

    /**
     * Counts used when a file omits a setting or no file loads: a fixed 5 on peaceful, easy and
     * normal, 5 to 8 on hard, plus 1 to 2 per extra player.
     */
    private static final Settings DEFAULT_SETTINGS = new Settings(
            new CountRange(5, 5),
            new CountRange(5, 5),
            new CountRange(5, 5),
            new CountRange(5, 8),
            new CountRange(1, 2)
    );

    /**
     * Starts with the defaults and an empty pool, so before the first reload hasSummons is false
     * and pickSummon returns null; volatile so a State swapped in by the reload is seen whole by
     * readers on other threads.
     */
    private static volatile State currentState = new State(DEFAULT_SETTINGS, List.of(), 0L);

    private TwistedWardenRoarSummonData() {
    }

    /**
     * Parses every copy of the file in stack order into one settings object and one map, so a
     * later pack overrides an earlier one key by key. A file that fails to parse is logged and not
     * counted, and only counted files keep the fallback from being used.
     */
    @Override
    protected State m_5944_(ResourceManager resourceManager, ProfilerFiller profiler) {
        MutableSettings settings = new MutableSettings(DEFAULT_SETTINGS);
        LinkedHashMap<ResourceLocation, SummonDefinition> summons = new LinkedHashMap<>();

        List<Resource> resources = resourceManager.m_213829_(FILE_ID);
        int loadedFiles = 0;

        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            // Each file gets its own try, so one broken pack's file does not stop the others from
            // loading.
            try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                if (!element.isJsonObject()) {
                    YDTwo.LOGGER.error("Twisted Warden roar summon resource {} at stack index {} is not a JSON object.", FILE_ID, i);
                    continue;
                }

                JsonObject json = element.getAsJsonObject();
                applyJsonFile(json, settings, summons);
                loadedFiles++;
            } catch (Exception exception) {
                YDTwo.LOGGER.error("Failed to read Twisted Warden roar summon resource {} at stack index {}.", FILE_ID, i, exception);
            }
        }

        // With zero counted files, the built-in pool and default counts replace anything partly
        // applied, including changes made by files that threw midway.
        if (loadedFiles <= 0) {
            YDTwo.LOGGER.warn("No valid {} was loaded. Using the built-in Twisted Warden summon fallback.", FILE_ID);
            summons.clear();
            addBuiltInFallbackEntries(summons);
            settings = new MutableSettings(DEFAULT_SETTINGS);
        }

        // Copying the map values keeps first-insertion order, which pickSummon walks; the weight
        // sum is computed once here rather than on every pick.
        List<SummonDefinition> frozenSummons = List.copyOf(summons.values());
        long totalWeight = 0L;
        for (SummonDefinition summon : frozenSummons) {
            totalWeight += summon.weight();
        }

        return new State(settings.freeze(), frozenSummons, totalWeight);
    }

    @Override
    protected void m_5787_(State state, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Swapped in with one write, so readers see either the old or the new State, never a mix
        // of both.
        currentState = state;
        YDTwo.LOGGER.info("Loaded {} Twisted Warden roar summons with total weight {}.", state.summons().size(), state.totalWeight());
    }

    private static void applyJsonFile(JsonObject json, MutableSettings settings, LinkedHashMap<ResourceLocation, SummonDefinition> summons) {
        // 'replace' clears only the summons gathered so far from earlier files; count settings are
        // still merged.
        boolean replace = getBoolean(json, "replace", false);
        if (replace) {
            summons.clear();
        }

        if (json.has("counts")) {
            JsonElement countsElement = json.get("counts");
            if (!countsElement.isJsonObject()) {
                throw new JsonParseException("'counts' must be a JSON object.");
            }
            settings.apply(countsElement.getAsJsonObject());
        }

        if (!json.has("summons")) {
            return;
        }

        JsonElement summonsElement = json.get("summons");
        if (!summonsElement.isJsonArray()) {
            throw new JsonParseException("'summons' must be a JSON array.");
        }

        // Bad entries are skipped one at a time: a non-object is warned about, and an entry that
        // throws is logged and leaves the map as it was, since the put in applySummonEntry is its
        // last step.
        for (JsonElement element : summonsElement.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                YDTwo.LOGGER.warn("Ignoring Twisted Warden roar summon entry because it is not an object: {}", element);
                continue;
            }

            try {
                applySummonEntry(element.getAsJsonObject(), summons);
            } catch (Exception exception) {
                YDTwo.LOGGER.error("Failed to parse Twisted Warden roar summon entry {}.", element, exception);
            }
        }
    }

    private static void applySummonEntry(JsonObject json, LinkedHashMap<ResourceLocation, SummonDefinition> summons) {
        if (!json.has("entity")) {
            throw new JsonParseException("Summon entry is missing required 'entity'.");
        }

        String entityString = json.get("entity").getAsString();
        ResourceLocation entityId = ResourceLocation.m_135820_(entityString);
        if (entityId == null) {
            throw new JsonParseException("Invalid entity ID: " + entityString);
        }

        // Starting from an existing definition lets a later file patch single fields, for example
        // changing only the weight of an entity that another pack added with equipment.
        SummonDefinition existing = summons.get(entityId);
        int weight = existing != null ? existing.weight() : 1;
        Item mainHandItem = existing != null ? existing.mainHandItem() : null;
        int ironArmorMin = existing != null ? existing.ironArmorMin() : 0;
        int ironArmorMax = existing != null ? existing.ironArmorMax() : 0;

        if (json.has("weight")) {
            weight = json.get("weight").getAsInt();
            // A weight of zero or less deletes the entity from the pool; this check runs before
            // the registry lookup, so removal also works for an id that is no longer registered.
            if (weight <= 0) {
                summons.remove(entityId);
                return;
            }
            weight = Mth.m_14045_(weight, 1, MAX_WEIGHT);
        }

        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        // getValue alone does not show that the key is registered; containsKey confirms it.
        if (entityType == null || !ForgeRegistries.ENTITY_TYPES.containsKey(entityId)) {
            throw new JsonParseException("Entity does not exist: " + entityId);
        }

        if (json.has("equipment")) {
            JsonElement equipmentElement = json.get("equipment");
            // A null 'equipment' resets all equipment inherited from an earlier definition, while
            // an object changes only the keys it contains.
            if (equipmentElement.isJsonNull()) {
                mainHandItem = null;
                ironArmorMin = 0;
                ironArmorMax = 0;
            } else {
                if (!equipmentElement.isJsonObject()) {
                    throw new JsonParseException("'equipment' must be an object or null.");
                }

                JsonObject equipment = equipmentElement.getAsJsonObject();

                if (equipment.has("mainhand")) {
                    JsonElement mainHandElement = equipment.get("mainhand");
                    if (mainHandElement.isJsonNull()) {
                        mainHandItem = null;
                    } else {
                        String itemString = mainHandElement.getAsString();
                        ResourceLocation itemId = ResourceLocation.m_135820_(itemString);
                        if (itemId == null) {
                            throw new JsonParseException("Invalid mainhand item ID: " + itemString);
                        }

                        Item item = ForgeRegistries.ITEMS.getValue(itemId);
                        if (item == null || !ForgeRegistries.ITEMS.containsKey(itemId)) {
                            throw new JsonParseException("Mainhand item does not exist: " + itemId);
                        }

                        mainHandItem = item;
                    }
                }

                if (equipment.has("random_iron_armor")) {
                    JsonElement armorElement = equipment.get("random_iron_armor");
                    if (armorElement.isJsonNull()) {
                        ironArmorMin = 0;
                        ironArmorMax = 0;
                    } else {
                        // The current min and max act as defaults, so {"max":3} keeps the old
                        // minimum; values are clamped into 0..4, one per armor slot.
                        CountRange range = readRangeElement(armorElement, new CountRange(ironArmorMin, ironArmorMax), 4);
                        ironArmorMin = range.minimum();
                        ironArmorMax = range.maximum();
                    }
                }
            }
        }

        SummonDefinition summon = new SummonDefinition(entityId, entityType, weight, mainHandItem, ironArmorMin, ironArmorMax);
        summons.put(entityId, summon);
    }

    @Nullable
    public static SummonDefinition pickSummon(RandomSource random) {
        // Read once so the list and the total come from the same State even if a reload swaps it
        // during the call.
        State state = currentState;
        if (state.summons().isEmpty() || state.totalWeight() <= 0L) {
            return null;
        }

        // Draws a ticket in 0..total-1 and subtracts each weight in order; the entry that takes it
        // below zero wins. With weights 3 and 1 and a draw of 0.8, the ticket is 3: 3-3=0 keeps
        // going, then 0-1=-1 picks the second entry.
        long ticket = (long) Math.floor(random.m_188500_() * state.totalWeight());
        for (SummonDefinition summon : state.summons()) {
            ticket -= summon.weight();
            if (ticket < 0L) {
                return summon;
            }
        }

        // Reached only if rounding leaves the ticket at or above the total; the last entry absorbs
        // it.
        return state.summons().get(state.summons().size() - 1);
    }

    public static boolean hasSummons() {
        State state = currentState;
        return !state.summons().isEmpty() && state.totalWeight() > 0L;
    }

    /**
     * Rolls the difficulty's range once, then adds one additional-player roll for each eligible
     * player beyond the first. On hard with three players and the defaults this is 5..8 plus two
     * rolls of 1..2, so 7 to 12; zero or one player adds nothing.
     */
    public static int rollTotalSummonCount(Difficulty difficulty, int eligibleNearbyPlayerCount, RandomSource random) {
        Settings settings = currentState.settings();
        CountRange baseRange = switch (difficulty) {
            case PEACEFUL -> settings.peaceful();
            case EASY -> settings.easy();
            case NORMAL -> settings.normal();
            case HARD -> settings.hard();
        };

        int total = baseRange.roll(random);
        int extraPlayerRolls = Math.max(0, eligibleNearbyPlayerCount - 1);
        for (int i = 0; i < extraPlayerRolls; i++) {
            total += settings.additionalPlayer().roll(random);
        }

        return Math.max(0, total);
    }

    /**
     * Sets the main hand item when one is defined, then fills a random subset of the four armor
     * slots with the piece for each slot; the number of pieces is drawn from the clamped min..max.
     */
    public static void applyEquipment(Mob mob, SummonDefinition summon, RandomSource random) {
        Item mainHandItem = summon.mainHandItem();
        if (mainHandItem != null) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(mainHandItem));
        }

        int minArmor = Mth.m_14045_(summon.ironArmorMin(), 0, 4);
        // Max is clamped to at least min, so a range stored as 3..1 becomes 3..3 instead of an
        // empty interval.
        int maxArmor = Mth.m_14045_(summon.ironArmorMax(), minArmor, 4);
        // A maximum of zero means no armor, and the random source is not used at all.
        if (maxArmor <= 0) {
            return;
        }

        int armorCount = minArmor == maxArmor ? minArmor : Mth.m_216287_(random, minArmor, maxArmor);
        if (armorCount <= 0) {
            return;
        }

        EquipmentSlot[] armorSlots = new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        };

        // Fisher-Yates shuffle so the armor pieces land in random slots
        for (int i = armorSlots.length - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            EquipmentSlot tmp = armorSlots[i];
            armorSlots[i] = armorSlots[j];
            armorSlots[j] = tmp;
        }

        // After the shuffle, the first armorCount slots are a random choice without repeats;
        // armorCount is at most 4, the length of the array.
        for (int i = 0; i < armorCount; i++) {
            EquipmentSlot slot = armorSlots[i];
            ItemStack armor = switch (slot) {
                case HEAD -> new ItemStack(Items.f_42468_);
                case CHEST -> new ItemStack(Items.f_42469_);
                case LEGS -> new ItemStack(Items.f_42470_);
                case FEET -> new ItemStack(Items.f_42471_);
                default -> ItemStack.f_41583_;
            };

            if (!armor.m_41619_()) {
                mob.m_8061_(slot, armor);
            }
        }
    }

    private static void addBuiltInFallbackEntries(LinkedHashMap<ResourceLocation, SummonDefinition> summons) {
        // Each fallback entry has weight 1 and 2 to 4 armor pieces; the first two also get a fixed
        // main hand item.
        addFallbackEntry(summons, new ResourceLocation("minecraft", "zombie"), Items.f_42383_, 2, 4);
        addFallbackEntry(summons, new ResourceLocation("minecraft", "skeleton"), Items.f_42411_, 2, 4);
        addFallbackEntry(summons, new ResourceLocation("ydtwo", "excavator"), null, 2, 4);
        addFallbackEntry(summons, new ResourceLocation("ydtwo", "flame_construct"), null, 2, 4);
    }

    private static void addFallbackEntry(LinkedHashMap<ResourceLocation, SummonDefinition> summons, ResourceLocation entityId, @Nullable Item mainHandItem, int armorMin, int armorMax) {
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        // A missing fallback entity is logged and left out rather than thrown, so the rest of the
        // fallback pool still loads.
        if (entityType == null || !ForgeRegistries.ENTITY_TYPES.containsKey(entityId)) {
            YDTwo.LOGGER.error("Built-in Twisted Warden summon fallback entity {} does not exist.", entityId);
            return;
        }

        summons.put(entityId, new SummonDefinition(entityId, entityType, 1, mainHandItem, armorMin, armorMax));
    }

    /**
     * An absent key keeps the previous range; a present key, even one set to null, goes through
     * readRangeElement, where null means 0..0.
     */
    private static CountRange readOptionalRange(JsonObject json, String key, CountRange previous, int maxAllowed) {
        if (!json.has(key)) {
            return previous;
        }
        return readRangeElement(json.get(key), previous, maxAllowed);
    }

    /**
     * Accepts null (0..0), a number (a fixed count), or an object with optional min and max that
     * default to the previous range. Values are clamped to 0..maxAllowed and then ordered, so
     * {"min":9,"max":2} with a limit of 4 gives 2..4.
     */
    private static CountRange readRangeElement(JsonElement element, CountRange previous, int maxAllowed) {
        if (element == null || element.isJsonNull()) {
            return new CountRange(0, 0);
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            int value = Mth.m_14045_(element.getAsInt(), 0, maxAllowed);
            return new CountRange(value, value);
        }

        if (!element.isJsonObject()) {
            throw new JsonParseException("Count setting must be a number or {min,max} object.");
        }

        JsonObject json = element.getAsJsonObject();
        int minimum = json.has("min") ? json.get("min").getAsInt() : previous.minimum();
        int maximum = json.has("max") ? json.get("max").getAsInt() : previous.maximum();
        minimum = Mth.m_14045_(minimum, 0, maxAllowed);
        maximum = Mth.m_14045_(maximum, 0, maxAllowed);
        return new CountRange(Math.min(minimum, maximum), Math.max(minimum, maximum));
    }

    private static boolean getBoolean(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        return json.get(key).getAsBoolean();
    }

    /**
     * One pool entry; ironArmorMin and ironArmorMax bound how many random armor pieces
     * applyEquipment puts on the mob.
     */
    public record SummonDefinition(ResourceLocation entityId,
                                   EntityType<?> entityType,
                                   int weight,
                                   @Nullable Item mainHandItem,
                                   int ironArmorMin,
                                   int ironArmorMax) {
    }

    /**
     * Immutable snapshot built by the reload and published as a whole; totalWeight is the sum of
     * all summon weights.
     */
    protected record State(Settings settings, List<SummonDefinition> summons, long totalWeight) {
    }

    private record Settings(CountRange peaceful,
                            CountRange easy,
                            CountRange normal,
                            CountRange hard,
                            CountRange additionalPlayer) {
    }

    /**
     * Inclusive range; roll returns minimum when the range holds a single value or is inverted.
     */
    private record CountRange(int minimum, int maximum) {
        private int roll(RandomSource random) {
            if (maximum <= minimum) {
                return minimum;
            }
            return Mth.m_216287_(random, minimum, maximum);
        }
    }

    /**
     * Collects count settings across files during one reload; each file's 'counts' object
     * overrides only the keys it names, and freeze then turns the result into the immutable
     * Settings.
     */
    private static final class MutableSettings {
        private CountRange peaceful;
        private CountRange easy;
        private CountRange normal;
        private CountRange hard;
        private CountRange additionalPlayer;

        private MutableSettings(Settings settings) {
            this.peaceful = settings.peaceful();
            this.easy = settings.easy();
            this.normal = settings.normal();
            this.hard = settings.hard();
            this.additionalPlayer = settings.additionalPlayer();
        }

        private void apply(JsonObject json) {
            this.peaceful = readOptionalRange(json, "peaceful", this.peaceful, MAX_COUNT_VALUE);
            this.easy = readOptionalRange(json, "easy", this.easy, MAX_COUNT_VALUE);
            this.normal = readOptionalRange(json, "normal", this.normal, MAX_COUNT_VALUE);
            this.hard = readOptionalRange(json, "hard", this.hard, MAX_COUNT_VALUE);
            this.additionalPlayer = readOptionalRange(json, "additional_player", this.additionalPlayer, MAX_COUNT_VALUE);
        }

        private Settings freeze() {
            return new Settings(this.peaceful, this.easy, this.normal, this.hard, this.additionalPlayer);
        }
    }
}
