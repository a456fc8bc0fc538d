/*
 * Declares the KNIME node that creates a court through a POST request. One static DefaultNode
 * holds the name, descriptions, ports and search keywords. It delegates configure and execute to
 * the shared HttpRequestNodeModel handlers, with CourtsCreateNodeParameters supplying the request
 * settings. The constructor passes that single definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CourtsCreateNodeFactory extends DefaultNodeFactory {

    /**
     * Uses the same port layout as the countries node: configuration in, a result table, and
     * configuration out. The keywords carry both the operation id and the HTTP method with its
     * path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                                            .name("Courts Create")
                                            .icon("../../node.png")
                                            .shortDescription("Create a new court.")
                                            .fullDescription("""
                                                    \t\t\tThe state is resolved from state_name and city from city_name.
                                                    Courts created via API are set to review_status='pending'.
                                                    """
                                            )
                                            .sinceVersion(5, 9, 0)
                                            .ports(ports -> ports
                                                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                                                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                                                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                                            )
        .model(model -> model.parametersClass(CourtsCreateNodeParameters.class)
                             .configure(HttpRequestNodeModel::configure)
                             .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] {"api_courts_create", "POST /api/courts/"});

    /**
     * Constructor.
     */
    public CourtsCreateNodeFactory() {
        // All instances share the static NODE definition.
        super(NODE);
    }
}
