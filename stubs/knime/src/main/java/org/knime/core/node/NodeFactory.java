/* Stand-in for the KNIME API (not KNIME's code): what the host calls to create a node's model and dialog. */
package org.knime.core.node;

public abstract class NodeFactory<T extends NodeModel> {

	public enum NodeType {
		Source, Sink, Learner, Predictor, Manipulator, Visualizer, Other
	}

	public abstract T createNodeModel();

	protected abstract int getNrNodeViews();

	public abstract NodeView<T> createNodeView(int viewIndex, T nodeModel);

	protected abstract boolean hasDialog();

	protected abstract NodeDialogPane createNodeDialogPane();
}
