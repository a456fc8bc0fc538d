/*
 * Declares a KNIME node that sends a POST request to the data-sources endpoint of the Klaviyo API.
 * The node is described entirely by one static DefaultNode definition, which is handed to the
 * DefaultNodeFactory superclass. The node takes configuration data in and returns a result table
 * plus the same configuration type out. Request building is left to
 * CreateDataSourceNodeParameters, while HttpRequestNodeModel supplies the configure and execute
 * steps.
 */
package com.bratavan.nodes.klaviyo.operation.createdatasource;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Create Data Source node.
 */
public final class CreateDataSourceNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so the description,
     * ports and model wiring are fixed from then on. The keywords pair the operation id with the
     * HTTP method and path, so a search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Data Source") //
            .icon("../../node.png") //
            .shortDescription("Create Data Source") //
            .fullDescription("""
                            \t\t\t<p>Create a new data source in an account<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>custom-objects:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_data_source.json">OpenAPI Spec</a></p>
                            """) //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort( //
                            "Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE //
                    ))
            .model(
                    m -> m //
                            .parametersClass(CreateDataSourceNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("create_data_source", "POST /api/data-sources");

    /**
     * Constructor for the node factory.
     */
    public CreateDataSourceNodeFactory() {
        // Passes the shared static definition to DefaultNodeFactory; the constructor does nothing
        // else.
        super(NODE);
    }
}
