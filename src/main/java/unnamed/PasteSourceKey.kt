/*
 * Keys a PasteNode by its source and asFile flag: createNode builds a node with both, updateNode
 * rewrites them on an existing one, and equality compares both.
 */
package unnamed

internal class PasteSourceKey(val source: PasteSource, val asFile: Boolean) : NodeKey() {
  override fun createNode(): Node {
    val node = PasteNode()
    node.source = source
    node.asFile = asFile
    return node
  }

  override fun updateNode(node: Node) {
    // The node must be a PasteNode, or this cast throws.
    val pasteNode = node as PasteNode
    pasteNode.source = source
    pasteNode.asFile = asFile
  }

  override fun equals(other: Any?): Boolean =
    other is PasteSourceKey && source == other.source && asFile == other.asFile

  override fun hashCode(): Int =
    HashUtils.combine(source.hashCode() * 31, 31, false) + asFile.hashCode()
}
