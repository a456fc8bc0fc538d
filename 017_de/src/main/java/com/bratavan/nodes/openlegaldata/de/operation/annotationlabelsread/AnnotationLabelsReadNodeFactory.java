/*
 * Declares the Annotation Labels Read node as one static definition. It has a configuration input
 * port, a result table, and a passthrough configuration output. Its settings come from
 * AnnotationLabelsReadNodeParameters. Configure and execute both go to HttpRequestNodeModel, so
 * the request itself is described only by the parameters class. The keywords match the operation
 * id and the GET method with its path.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the node factory for the Annotation Labels Read node. The node was created for operation_id <i>api_annotation_labels_read</i>.</p>
*/
@SuppressWarnings({"restriction", "deprecated"})
public final class AnnotationLabelsReadNodeFactory extends DefaultNodeFactory {
	
	// Built once at class load and shared by all factory instances. The port order is
	// configuration input, result table, passthrough output.
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Annotation Labels Read")
			.icon("../../node.png")
			.shortDescription("ViewSet for annotation labels.")
			.fullDescription("""
\t\t\tLabels categorize case annotations (e.g. &quot;Important&quot;, &quot;Review&quot;).
Private labels are only visible to their owner; public labels are visible to all.
Staff users can see all labels.
""")
			.sinceVersion(5,9,0)
			.ports(
				ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort(
						"Configuration Output", 
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE
					)
			)
			.model(model -> model
					.parametersClass(AnnotationLabelsReadNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[] {
				"api_annotation_labels_read",
				"GET /api/annotation_labels/{id}/"
			});

	// Passes the shared definition to DefaultNodeFactory; the factory keeps no per-instance state.
	public AnnotationLabelsReadNodeFactory() {
		super(NODE);
	}
}
