/*
 * Describes an AspectRatioNode by its ratio alone: create builds one, update writes the ratio onto
 * an existing node, and equality and hash depend only on the ratio.
 */
package unnamed

internal class AspectRatioElement(val aspectRatio: Float) : NodeKey() {
	/**
	 * NaN is rejected as well, because NaN > 0 is false.
	 */
	init { if (!(aspectRatio > 0.0f)) ArgumentErrors.raise("aspectRatio $aspectRatio must be > 0") }

	override fun create(): ElementNode {
		val node = AspectRatioNode()
		node.ratio = aspectRatio
		return node
	}

	override fun update(node: ElementNode) {
		(node as AspectRatioNode).ratio = aspectRatio
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		val element = other as? AspectRatioElement ?: return false
		if (aspectRatio != element.aspectRatio) return false
		return true
	}

	override fun hashCode(): Int = aspectRatio.hashCode() * 31 + false.hashCode()
}
