package unnamed;

// Something a node is drawn with (TextureSet), handed out by ModelRegistry.get.
public abstract class Resource
{
}
