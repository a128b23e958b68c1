package com.brarora.core.client.loading;

import net.minecraft.network.chat.Component;

/**
 * Reports a dimension's loading work, stage by stage, to the Genesis loading
 * screen.
 */
public interface LoadingStages {

    /**
     * While false, current() is not read.
     */
    boolean running();

    /** Sub-stages per stage. */
    int area();

    /** How many stages this dimension has. */
    int count();

    /**
     * Sub-stages done; values above area() are clamped.
     */
    int done(int stage);

    /**
     * Index of the working stage.
     */
    int current();

    /** Name of the given stage, as the screen shows it. */
    Component label(int stage);

    Component headline(int stage);

    Component subtitle();
}
