package com.bratavan.nodes.klaviyo.operation.createflow;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Create Flow.
 *
 * <p>Create a new flow using an encoded flow definition.</p>
 * <p>New objects within the flow definition, such as actions, will need to use a
 * <tt>temporary_id</tt> field for identification. These will be replaced with traditional <tt>id</tt> fields
 * after successful creation.</p>
 * <p>A successful request will return the new definition to you.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>100/d</tt></p>
 * <p><b>Scopes:</b>
 * <tt>flows:write</tt></p>
 * <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_flow.json">OpenAPI Spec</a></p>
 *
 */
@SuppressWarnings("restriction")
public final class CreateFlowNodeFactory extends DefaultNodeFactory {

    /**
     * Node definition for {@link CreateFlowNodeFactory}.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Flow") //
            .icon("../../node.png") //
            .shortDescription("Create Flow") //
            .fullDescription("""
\t\t\t<p>Create a new flow using an encoded flow definition.</p>
<p>New objects within the flow definition, such as actions, will need to use a
<tt>temporary_id</tt> field for identification. These will be replaced with traditional <tt>id</tt> fields
after successful creation.</p>
<p>A successful request will return the new definition to you.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>100/d</tt></p>
<p><b>Scopes:</b>
<tt>flows:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_flow.json">OpenAPI Spec</a></p>
""") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough "
                                    + "for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CreateFlowNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("create_flow", "POST /api/flows");

    /**
     * Passes the shared static definition to the base class. Configure and execute go to
     * HttpRequestNodeModel, and the keywords carry the operation id and "POST /api/flows" for
     * search.
     */
    public CreateFlowNodeFactory() {
        super(NODE);
    }


}
