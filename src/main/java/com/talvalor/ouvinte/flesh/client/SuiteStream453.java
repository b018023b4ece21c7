/*
 * Plays a looping score of 31 one-minute Ogg pages as one continuous AudioStream. open maps a game
 * tick to a page and a tick offset, and the constructor skips that many bytes while starting to
 * load the following page. m_7118_ fills each request from the current page. When a page yields no
 * bytes, it closes that page, swaps in the preloaded one, starts loading the next and wraps page
 * 30 back to 0. m_7118_ and close are synchronized over this shared page state.
 */
package com.talvalor.ouvinte.flesh.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;

public final class SuiteStream453 implements AudioStream {
  public static final int SECONDS = 60;
  public static final int PAGES = 31;
  /**
   * 31 pages × 60 s × 20 ticks per second = 37200 ticks per loop.
   */
  public static final int TICKS = PAGES * SECONDS * 20;

  final SoundBufferLibrary library;
  AudioStream current;
  CompletableFuture<AudioStream> next;
  final AudioFormat format;
  int page;
  ByteBuffer pending;
  boolean closed;

  static ResourceLocation path(int index) {
    return new ResourceLocation("ouvinte", "sounds/final453/score_"
        + String.format(Locale.ROOT, "%02d", Math.floorMod(index, PAGES)) + ".ogg");
  }

  public static CompletableFuture<AudioStream> open(SoundBufferLibrary library, int tick) {
    // Example: tick 40000 loops to 2800, which is page 2 at 400 ticks into it.
    int looped = Math.floorMod(tick, TICKS);
    int index = looped / (SECONDS * 20);
    int second = looped % (SECONDS * 20);
    return library.m_120204_(path(index), false).thenApply(stream -> {
      try {
        return (AudioStream) new SuiteStream453(library, stream, index, second);
      } catch (IOException failure) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
        throw new CompletionException(failure);
      }
    });
  }

  SuiteStream453(SoundBufferLibrary library, AudioStream stream, int index, int second)
      throws IOException {
    this.library = library;
    current = stream;
    page = index;
    format = stream.m_6206_();
    next = library.m_120204_(path(index + 1), false);
    // Ticks/20 times the sample rate gives frames, truncated before multiplying by frame size so
    // the offset stays frame-aligned. Example: 400 ticks at 44100 Hz with 4-byte frames gives
    // 882000 frames, or 3528000 bytes.
    long remaining = (long) (second / 20.0 * format.getSampleRate()) * format.getFrameSize();
    while (remaining > 0L) {
      // The skip reads at most 128 KiB at a time and stops early if the page runs dry. Leftover
      // bytes of the last chunk are kept in pending so playback starts exactly at the offset.
      var read = current.m_7118_((int) Math.min(remaining, 131_072L));
      if (!read.hasRemaining()) {
        break;
      }
      int used = (int) Math.min(remaining, read.remaining());
      read.position(read.position() + used);
      remaining -= used;
      if (read.hasRemaining()) {
        pending = read;
      }
    }
  }

  @Override
  public AudioFormat m_6206_() {
    return format;
  }

  @Override
  public synchronized ByteBuffer m_7118_(int request) throws IOException {
    if (closed) {
      throw new IOException("Score stream closed");
    }
    // The loop returns only once the buffer is full, so a page change mid-request is stitched in
    // seamlessly.
    var out = ByteBuffer.allocateDirect(request).order(ByteOrder.LITTLE_ENDIAN);
    while (out.hasRemaining()) {
      if (pending == null || !pending.hasRemaining()) {
        pending = current.m_7118_(Math.min(131_072, out.remaining()));
        // An empty chunk marks the end of the current page.
        if (pending.hasRemaining()) {
          continue;
        }
        current.close();
        try {
          current = next.join();
        } catch (CompletionException failure) {
          throw new IOException("Cannot load score page", failure);
        }
        page = (page + 1) % PAGES;
        // page was already advanced, and path wraps it, so page 30 preloads score_00.
        next = library.m_120204_(path(page + 1), false);
        // format is fixed from the first page and reported for the whole stream, so every page
        // must match it.
        if (!format.matches(current.m_6206_())) {
          throw new IOException("Score format changed");
        }
        pending = null;
        continue;
      }
      int used = Math.min(out.remaining(), pending.remaining());
      // Lowering the limit copies just used bytes; restoring it leaves the rest pending for the
      // next request.
      int limit = pending.limit();
      pending.limit(pending.position() + used);
      out.put(pending);
      pending.limit(limit);
    }
    return out.flip();
  }

  @Override
  public synchronized void close() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    try {
      current.close();
    } finally {
      // The next page may still be loading, so it is closed whenever its future completes.
      next.thenAccept(stream -> {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      });
      pending = null;
    }
  }
}
