/*
 * Defines the node that reads a single city. One static definition sets its name, icon and help
 * text, and gives it three ports: a configuration input, a result table and a configuration output
 * that passes the input through. Configure and execute go to HttpRequestNodeModel, which works on
 * the request that CitiesReadNodeParameters builds.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citiesread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CitiesReadNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once when the class loads, and every factory instance shares it. The
     * keywords carry the operation id and the GET route with its {id} placeholder.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Cities Read") //
        .icon("../../node.png") //
        .shortDescription("Cities (read-only).") //
        .fullDescription("Filter by <tt>state_id</tt> or <tt>state__slug</tt>.\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(CitiesReadNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("api_cities_read", "GET /api/cities/{id}/");

    /**
     * Passes the shared definition to DefaultNodeFactory, so the factory keeps no state of its
     * own.
     */
    public CitiesReadNodeFactory() {
        super(NODE);
    }

}
