// Stand-in: part of the 2-D compositor, which is not in this code base; only what SceneManager calls.
package unnamed;

public interface SceneHost {
    boolean isSizeFixed();

    void resize(int width, int height);

    void dispatch(EventHandler handler, int mask, int setupFlags, int action, long timeMillis);
}
