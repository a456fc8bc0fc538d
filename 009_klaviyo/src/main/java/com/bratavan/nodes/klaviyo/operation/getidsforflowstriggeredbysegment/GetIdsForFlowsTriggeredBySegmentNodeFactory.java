/*
 * Declares a workflow node for the segment flow-triggers lookup, keeping one node definition in a
 * static field and handing it to the DefaultNodeFactory superclass. That definition wires a
 * configuration input, a result table and a configuration passthrough output. It names
 * GetIdsForFlowsTriggeredBySegmentNodeParameters as the settings class and routes both configure
 * and execute to the shared HttpRequestNodeModel handlers. The node's own behaviour therefore
 * comes from that parameters class and the shared handlers, not from this factory.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbysegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetIdsForFlowsTriggeredBySegmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialised, so every factory instance shares the same
     * definition; the keywords pair the operation id with its HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Ids for Flows Triggered by Segment") //
            .icon("../../node.png") //
            .shortDescription("Get IDs for Flows Triggered by Segment") //
            .fullDescription("""
\t\t\t<p>Get the IDs of all flows where the given segment is being used as the trigger.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>flows:read</tt>
<tt>segments:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_ids_for_flows_triggered_by_segment.json">OpenAPI Spec</a></p>
""")
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetIdsForFlowsTriggeredBySegmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_ids_for_flows_triggered_by_segment", "GET /api/segments/{id}/relationships/flow-triggers");

    /**
     * Needs no arguments, because all the node's setup already lives in the static definition
     * passed on here.
     */
    public GetIdsForFlowsTriggeredBySegmentNodeFactory() {
        super(NODE);
    }

}
