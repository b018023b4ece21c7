/*
 * Reads a guide and a list of volumes from a bundled JSON resource once, during class
 * initialisation, and builds each as a book ItemStack. The stack's tag holds the title, the author
 * Julio, resolved, generation 0, the pages and an OuvinteJulioJournal marker. A missing or
 * unreadable resource throws IllegalStateException during initialisation, so the first use of the
 * class fails.
 */
package com.talvalor.ouvinte;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Manuscript archive: a guide and a list of volumes written by Julio.
 * The texts are read from data/ouvinte/julio_journals.json.
 */
public final class JulioJournals {
    /**
     * Gson fills these records by name, so the component names must match the JSON keys title,
     * pages, guide and volumes.
     */
    private record Manuscript(String title, List<String> pages) {}
    private record Archive(Manuscript guide, List<Manuscript> volumes) {}

    private static final Archive ARCHIVE = load();

    private static Archive load() {
        try (InputStream input = JulioJournals.class
                .getResourceAsStream("/data/ouvinte/julio_journals.json")) {
            if (input == null) throw new IllegalStateException("Missing Julio manuscripts");
            return new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Archive.class);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read Julio manuscripts", error);
        }
    }

    public static int count() { return ARCHIVE.volumes.size(); }

    public static ItemStack guide() { return create(ARCHIVE.guide); }

    public static ItemStack chapter(int index) {
        // floorMod wraps any index into range: with 5 volumes, 7 gives 2 and -1 gives 4, while
        // zero volumes throws ArithmeticException.
        return create(ARCHIVE.volumes.get(Math.floorMod(index, count())));
    }

    private static ItemStack create(Manuscript manuscript) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag nbt = book.m_41784_();
        nbt.m_128359_("title", manuscript.title);
        nbt.m_128359_("author", "Julio");
        nbt.m_128379_("resolved", true);
        nbt.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        for (String page : manuscript.pages) {
            // Each page is stored as a plain literal text component.
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(page))));
        }
        nbt.m_128365_("pages", pages);
        nbt.m_128379_("OuvinteJulioJournal", true);
        return book;
    }
}
