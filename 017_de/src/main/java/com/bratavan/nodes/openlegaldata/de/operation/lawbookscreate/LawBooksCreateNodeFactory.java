/*
 * Registers the Law Books Create node: its name, descriptions, ports and keywords. The settings
 * class LawBooksCreateNodeParameters and the shared HTTP model's configure and execute steps do
 * the actual work.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class LawBooksCreateNodeFactory extends DefaultNodeFactory {
	/**
	 * Built once per class load and shared by every factory instance. The keywords carry the
	 * operation id and the method with its path so both are searchable, and the configuration
	 * output repeats the input for chaining.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Law Books Create")
		.icon("../../node.png")
		.shortDescription("Create a new law book.")
		.fullDescription("\t\t\tThe new revision is created pending review (when submitted via an API\n"
			+ "token); it becomes the published <tt>latest</tt> revision only once accepted\n"
			+ "(see :meth:<tt>LawBook.refresh_latest_for_code</tt>). A directly-accepted\n"
			+ "revision that is newer than the current latest is promoted immediately.\n")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(LawBooksCreateNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[] { "api_law_books_create", "POST /api/law_books/" })
		;
	public LawBooksCreateNodeFactory() {
		super(NODE);
	}
}
