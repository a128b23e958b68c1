// Stand-in for Minecraft's LevelLoadListener: told how far the server has got preparing the spawn area.
package net.minecraft.server.level.progress;

public interface LevelLoadListener {
    /** A stage begins, with the number of chunks it will load. */
    void start(Stage stage, int totalChunks);

    /** Progress within a stage. */
    void update(Stage stage, int currentChunks, int totalChunks);

    /** What the server is doing while a world opens. */
    enum Stage {
        START_SERVER,
        PREPARE_GLOBAL_SPAWN,
        LOAD_INITIAL_CHUNKS
    }
}
