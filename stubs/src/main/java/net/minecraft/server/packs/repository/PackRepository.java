// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackRepository (not the real class): the packs on offer and the ones selected, kept for real.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackRepository {
    // The selected packs; the mod reads the first List field of the repository as this.
    private List<Pack> selected = new ArrayList<>();
    private final Set<RepositorySource> sources = new java.util.LinkedHashSet<>();
    private Map<String, Pack> available = new LinkedHashMap<>();

    public PackRepository(RepositorySource... sources) { this.sources.addAll(List.of(sources)); }
    /** Forge: adds a source of packs. */
    public synchronized void addPackFinder(RepositorySource source) { sources.add(source); }
    /** reload: asks every source again; selected packs that are gone are dropped */
    public void m_10506_() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.m_7686_(pack -> found.put(pack.m_10446_(), pack));
        available = found;
        List<Pack> kept = new ArrayList<>(); for (Pack p : selected) if (available.containsKey(p.m_10446_())) kept.add(available.get(p.m_10446_()));
        selected = kept;
    }
    /** setSelected: ids not on offer are ignored */
    public void m_10509_(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>(); for (String id : ids) { Pack p = available.get(id); if (p != null && !packs.contains(p)) packs.add(p); }
        selected = packs;
        host.Log.print("resources", "selected packs " + m_10523_());
    }
    /** getSelectedIds */
    public Collection<String> m_10523_() { return selected.stream().map(Pack::m_10446_).toList(); }
    /** getAvailableIds */
    public Collection<String> m_10514_() { return available.keySet(); }
}
