package oracle.wireless.me.location;

/** The YPCategory class defines category for Yellowpages search. Each
 * category has a fully qualified name and an indication if it is a
 * subcategory. A subcategory is a "leaf" in the hierarchy of
 * category. By using the fully qualified name and the leaf flag,
 * it is possible to navigate through the category hierarchy.
 */
public class YPCategory
{
  /**
   * The default category is the root "/", which getParent also returns at the top of the
   * hierarchy.
   */
  private String		_fullyqualifiedname = "/";
  private boolean		_isleaf = false;

  public YPCategory() { }

  public YPCategory(String	fullyQualifiedName, boolean leaf)
  {
    this._fullyqualifiedname = fullyQualifiedName;
    this._isleaf = leaf;
  }
    
  /**
   * Returns the last part of the fully qualified name of this category.
   * e.g. for category "/Lodging" the name "Lodging" is returned.
   * 
   * @return the category name  This is the name of
   * the category and does not include parent information.
   * 
   * @see #getFullyQualifiedName()
   */
  public String getName()
  {
    if (_fullyqualifiedname == null)
      return "";
    
    // Check for the last of /
    if (_fullyqualifiedname.lastIndexOf('/') >= 0 &&
	_fullyqualifiedname.lastIndexOf('/') < (_fullyqualifiedname.length() - 1))
      return _fullyqualifiedname.substring((_fullyqualifiedname.lastIndexOf('/') + 1));
    else
      return "";
  }

  /**
   * Returns the name of this category with the name of the parent
   *
   * @return the category name.
   */    
  public String getFullyQualifiedName()
  {
    return _fullyqualifiedname;
  }

  /**
   * Determines if this category is a leaf (a subcategory)
   *
   * @return true if this is a leaf category otherwise false
   */
  public boolean isLeaf()
  {
    return _isleaf;
  }

  /**
   * Get the parent for this category
   *
   * @return the parent category, or the root category if there is none
   */
  public YPCategory getParent()
  {
    if (_fullyqualifiedname == null)
      return new YPCategory();

    // Check for the last of /
    if(_fullyqualifiedname.lastIndexOf('/') > 0)
      return new YPCategory(_fullyqualifiedname.substring(0, _fullyqualifiedname.lastIndexOf('/')), false);
    else
      return new YPCategory();
  }
}
