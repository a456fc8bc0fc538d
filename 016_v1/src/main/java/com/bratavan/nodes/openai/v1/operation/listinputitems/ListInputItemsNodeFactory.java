/*
 * Defines the workflow node for the GET /responses/{response_id}/input_items request by handing
 * one statically built DefaultNode to the DefaultNodeFactory constructor. The node takes a
 * configuration port in, and returns a result table together with the same configuration port for
 * chaining. ListInputItemsNodeParameters supplies the settings, and HttpRequestNodeModel provides
 * the configure step and builds the execute step from the method and the path template.
 */
package com.bratavan.nodes.openai.v1.operation.listinputitems;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * *** OpenAPI Snippet ***
 * summary: List input items
 * description: |
 *   Returns a list of input items for a given response.
 * openapi: GET /responses/{response_id}/input_items
 */
public class ListInputItemsNodeFactory extends DefaultNodeFactory {

    /**
     * Created once and shared. The {response_id} placeholder has the same name as the single Param
     * that the parameters class returns from getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("List Input Items") //
            .icon("../../node.png") //
            .shortDescription("List input items") //
            .fullDescription("""
                    Returns a list of input items for a given response.
                    """) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            ) //
            .model(m -> m //
                    .parametersClass(ListInputItemsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/responses/{response_id}/input_items")) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("listInputItems", "GET /responses/{response_id}/input_items") //
            ;

    /**
     * Every instance wraps the same NODE.
     */
    public ListInputItemsNodeFactory() {
        super(NODE);
    }
}
