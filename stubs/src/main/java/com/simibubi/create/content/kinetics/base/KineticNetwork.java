// Stand-in for Create 6's KineticNetwork: the members of one rotating network with the capacity
// and stress each adds per rpm; totals are scaled by each member's speed.
package com.simibubi.create.content.kinetics.base;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class KineticNetwork {
    private static final Map<Level, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();

    public final Long id;
    private final Map<KineticBlockEntity, Float> capacities = new LinkedHashMap<>();
    private final Map<KineticBlockEntity, Float> stresses = new LinkedHashMap<>();

    private KineticNetwork(Long id) {
        this.id = id;
    }

    static KineticNetwork getOrCreate(Level level, Long id) {
        return NETWORKS.computeIfAbsent(level, key -> new HashMap<>()).computeIfAbsent(id, KineticNetwork::new);
    }

    void add(KineticBlockEntity member) {
        capacities.put(member, member.calculateAddedStressCapacity());
        stresses.put(member, member.calculateStressApplied());
    }

    void remove(Level level, KineticBlockEntity member) {
        capacities.remove(member);
        stresses.remove(member);
        if (capacities.isEmpty()) {
            NETWORKS.getOrDefault(level, Map.of()).remove(id);
        }
    }

    List<KineticBlockEntity> members() {
        return List.copyOf(capacities.keySet());
    }

    public void updateCapacityFor(KineticBlockEntity member, float capacity) {
        if (capacities.containsKey(member)) {
            capacities.put(member, capacity);
        }
    }

    public void updateStressFor(KineticBlockEntity member, float stress) {
        if (stresses.containsKey(member)) {
            stresses.put(member, stress);
        }
    }

    /**
     * Create also compares these totals and stops an overstressed network; this stub only sums
     * them on request.
     */
    public float calculateCapacity() {
        return (float) capacities.entrySet().stream().mapToDouble(entry -> entry.getValue() * Math.abs(entry.getKey().getTheoreticalSpeed())).sum();
    }

    public float calculateStress() {
        return (float) stresses.entrySet().stream().mapToDouble(entry -> entry.getValue() * Math.abs(entry.getKey().getTheoreticalSpeed())).sum();
    }
}
