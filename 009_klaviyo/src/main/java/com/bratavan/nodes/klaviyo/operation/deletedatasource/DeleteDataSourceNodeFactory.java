/*
 * Describes one node that sends a single DELETE request for a data source, using the KNIME
 * declarative node API. A static DefaultNode holds the dialog text, ports and model wiring, and
 * the constructor hands it to DefaultNodeFactory. Configure and execute both go to the shared
 * HttpRequestNodeModel, which works from the settings in DeleteDataSourceNodeParameters. The
 * configuration port object comes in on the input and goes back out unchanged so that nodes can be
 * chained.
 */
package com.bratavan.nodes.klaviyo.operation.deletedatasource;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteDataSourceNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP method with its path, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Data Source")
        .icon("../../node.png")
        .shortDescription("Delete Data Source")
        .fullDescription("""
                        \t\t\t<p>Delete a data source in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>custom-objects:write</tt></p>
                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_data_source.json">OpenAPI Spec</a></p>
                        """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it"
                + " is provided as passthrough for sequentially chaining nodes to declutter your workflow"
                + " connections).", ConfigPortObject.TYPE))
        .model(m -> m.parametersClass(DeleteDataSourceNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("delete_data_source", "DELETE /api/data-sources/{id}");

    public DeleteDataSourceNodeFactory() {
        super(NODE);
    }
}
