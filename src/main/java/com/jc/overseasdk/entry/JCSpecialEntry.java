package com.jc.overseasdk.entry;

import com.draritro.overseasdk.entry.SpecialEntry;

/**
 * A special event the game is told of (100: Facebook share, 101: Facebook like); the same JSON
 * as the overseas SDK's SpecialEntry.
 */
public class JCSpecialEntry extends SpecialEntry {
}
