/*
 * Holds a name, a depth, three width-by-height int buffers and a matching Rectangle; sourceName
 * and sourceUrl start as null.
 */
import java.awt.Rectangle;
import java.net.URL;

class morphmenuc
{
    int bufferA[];
    int bufferB[];
    int bufferC[];
    Rectangle bounds;
    String name;

    int cursor;
    int generation;
    int version;
    int depth;
	String sourceName;
	URL sourceUrl;

    public morphmenuc( String name, int width, int height, int depth )
    {
        this.name = name;

        bufferA = new int[width*height];
        bufferB = new int[width*height];
        bufferC = new int[width*height];
        bounds = new Rectangle( width, height );

        this.depth = depth;
        // -1 marks cursor, generation and version as not yet set.
        this.cursor = -1;
        this.generation = -1;
        this.version = -1;
    }
}
