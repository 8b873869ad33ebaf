package unnamed;

/** One elementary stream (video, audio, subtitles) of a service. */
public interface ServiceComponent {

    String describe();
}
