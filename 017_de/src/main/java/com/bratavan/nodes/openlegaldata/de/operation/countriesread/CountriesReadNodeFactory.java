/*
 * Declares the KNIME node that reads one country by id. A single static DefaultNode definition
 * sets the name, descriptions, ports and keywords. It routes both configure and execute to the
 * shared HttpRequestNodeModel handlers, with CountriesReadNodeParameters as the settings class.
 * The public constructor hands that one definition to DefaultNodeFactory, so every factory
 * instance describes the same node.
 */
package com.bratavan.nodes.openlegaldata.de.operation.countriesread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CountriesReadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The ports come in this order: configuration input, result
     * table, then configuration output. The model section ties the parameters class to the generic
     * HTTP handlers, so the request details live in CountriesReadNodeParameters.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                                            .name("Countries Read")
                                            .icon("../../node.png")
                                            .shortDescription("Countries (read-only).")
                                            .fullDescription("""
                                                    Filter by <tt>code</tt>.
                                                    """
                                            )
                                            .sinceVersion(5, 9, 0)
                                            .ports(ports -> ports
                                                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                                                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                                                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                                            )
        .model(model -> model.parametersClass(CountriesReadNodeParameters.class)
                             .configure(HttpRequestNodeModel::configure)
                             .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] {"api_countries_read", "GET /api/countries/{id}/"});

    /**
     * Constructor.
     */
    public CountriesReadNodeFactory() {
        // Every instance reuses the same static NODE definition.
        super(NODE);
    }
}
