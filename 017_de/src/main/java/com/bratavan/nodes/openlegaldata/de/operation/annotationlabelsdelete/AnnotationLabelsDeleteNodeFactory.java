/*
 * Registers the KNIME node that sends a DELETE request for one annotation label. The node is
 * described once as a shared DefaultNode. It takes a configuration port object in and emits a
 * result table, plus the same configuration object on a second output so nodes can be chained.
 * Settings come from AnnotationLabelsDeleteNodeParameters. Both configure and execute are
 * delegated to HttpRequestNodeModel, which turns those parameters into the request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AnnotationLabelsDeleteNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once when the class loads and shared by every factory instance. The keywords carry the
	 * operation id and the HTTP method with its path template.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Annotation Labels Delete")
			.icon("../../node.png")
			.shortDescription("ViewSet for annotation labels.")
			.fullDescription("""
					\t\t\tLabels categorize case annotations (e.g. &quot;Important&quot;, &quot;Review&quot;).
					Private labels are only visible to their owner; public labels are visible to all.
					Staff users can see all labels.
					""")
			.sinceVersion(5, 9, 0)
			.ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
						.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
						.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
			.model(m -> m.parametersClass(AnnotationLabelsDeleteNodeParameters.class)
						.configure(HttpRequestNodeModel::configure)
						.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("api_annotation_labels_delete",
					  "DELETE /api/annotation_labels/{id}/");

	/**
	 * Hands the prebuilt NODE to DefaultNodeFactory; the factory keeps no state of its own.
	 */
	public AnnotationLabelsDeleteNodeFactory() {
		super(NODE);
	}
}
