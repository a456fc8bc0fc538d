/*
 * Declares one KNIME node that fetches the date of the last content update, as a single static
 * DefaultNode definition passed to the framework through the superclass. Its settings come from
 * GetLastUpdatedNodeParameters. Configure and execute are delegated to static methods of
 * HttpRequestNodeModel, so the HTTP request is assembled from those parameters and not here.
 */
package com.bratavan.nodes.library.wosjournal.operation.getlastupdated;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetLastUpdatedNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance. The ports are, in
	 * order, the configuration input, the result table and a configuration output. The keywords
	 * pair the operation ID with its HTTP method and path.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Get Last Updated") //
					.icon("../../node.png") //
	                .shortDescription("Date of the last content update\n") //
	                .fullDescription("Date of the last content update following the format YYYY-MM-DD\n") //
	                .sinceVersion(5, 12, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE) //
							.addOutputTable("Result", //
							"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
									ConfigPortObject.TYPE)) //
	                .model(model -> model.parametersClass(GetLastUpdatedNodeParameters.class) //
			                .configure(HttpRequestNodeModel::configure) //
			                .execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("getLastUpdated", "GET /last-updated");

    /**
     * Constructor.
     */
    public GetLastUpdatedNodeFactory() {
        super(NODE);
    }
}
