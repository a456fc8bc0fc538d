/*
 * Registers the KNIME node that lists annotation labels with a GET request, described once as a
 * shared DefaultNode. Like the delete node, it takes a configuration port in and passes it through
 * to an extra output beside the result table. Its options live in
 * AnnotationLabelsListNodeParameters, and configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AnnotationLabelsListNodeFactory extends DefaultNodeFactory {
	/**
	 * The keywords hold the operation id and the GET path, matching the operation id the
	 * parameters class uses to look up extension mappers.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Annotation Labels List")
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
			.model(m -> m.parametersClass(AnnotationLabelsListNodeParameters.class)
						.configure(HttpRequestNodeModel::configure)
						.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("api_annotation_labels_list",
					  "GET /api/annotation_labels/");

	/**
	 * Passes the shared NODE description to DefaultNodeFactory; every instance describes the same
	 * node.
	 */
	public AnnotationLabelsListNodeFactory() {
		super(NODE);
	}
}
