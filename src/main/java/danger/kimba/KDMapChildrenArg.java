package danger.kimba;

/**
 * Callback of the tree walks in KDNode.mapChildren: 0 goes on into the node's children, a negative
 * value skips them, a positive value stops the walk and is its result.
 */
interface KDMapChildrenArg
{
    /**
     * For example, returning 3 ends the whole walk, and mapChildren gives 3.
     */
    int mappee(KDNode node);
}
