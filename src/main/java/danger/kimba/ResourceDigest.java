package danger.kimba;

/**
  * Collection surface for resources in a document. For example,
  * applets, images and stylesheets are classes of resource with
  * slightly different characteristics.
  *
  */
public interface ResourceDigest
{
    /**
      * Add a generic resource such as an applet or stylesheet
      *
      * "node" is the KDNode that specified the url. Subclassers might
      * use "node" to help determine what kind of resource is indicated
      * by the URL.
      */
    public void addUrl (String url, KDNode node);

    /**
      * Add an image resource
      *
      * "width" and "height" are the requested image size in the document
      * as specified by "img width=.. height=.." attributes.
      */
    public void addImageUrl (String url, int width, int height, KDNode node);
}
