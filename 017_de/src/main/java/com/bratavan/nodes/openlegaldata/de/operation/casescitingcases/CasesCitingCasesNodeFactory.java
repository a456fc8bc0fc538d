/*
 * Registers a KNIME node that fetches the cases whose text cites a given case. Its description,
 * ports and model wiring are assembled once into a static DefaultNode. Request settings come from
 * CasesCitingCasesNodeParameters, while configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescitingcases;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesCitingCasesNodeFactory extends DefaultNodeFactory {
    
    /**
     * Created once when the class is initialized and reused by every factory instance. The
     * keywords repeat the operation id used for extension mapper lookup and the GET path that the
     * parameters class sends.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cases Citing Cases")
            .icon("../../node.png")
            .shortDescription("Cases whose body cites this case.")
            .fullDescription("""
			\t\t\tBacked by Elasticsearch (<tt>CaseIndex.cited_cases</tt>). On ES
			failure raises <tt>SearchBackendTimeout</tt> /
			<tt>SearchBackendUnavailable</tt> → 503 + structured body.
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.
                            addInputPort("Configuration Input",
                                    "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", 
                                    ConfigPortObject.TYPE))
            .model(model -> model.
                            parametersClass(CasesCitingCasesNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeType.Other)
            .keywords("api_cases_citing_cases", "GET /api/cases/{id}/citing_cases/");

    /**
     * Passes the shared definition to the framework, so every instance describes the same node.
     */
    public CasesCitingCasesNodeFactory() {
        super(NODE);
    }

}
