/*
 * Declares the node for splitting by size or count. Configure and execute are delegated to
 * HttpRequestNodeModel, and the request itself comes from AutoSplitPdf1NodeParameters. A
 * configuration input is passed through to a configuration output, alongside a result table.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf1;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AutoSplitPdf1NodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by all factory instances. The keywords carry both the operation id and
     * the endpoint path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Auto Split PDF 1").icon("../../node.png").shortDescription("Auto split PDF pages into separate documents based on size or count")
        .fullDescription("\t\t\tsplit PDF into multiple paged documents based on size/count, ie if 20 pages and split into 5, it does 5 documents each 4 pages\nif 10MB and each page is 1MB and you enter 2MB then 5 docs each 2MB (rounded so that it accepts 1.9MB but not 2.1MB) Input:PDF Output:ZIP-PDF Type:SISO\n"
            )
        .sinceVersion(5, 7, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(m -> m
            .parametersClass(AutoSplitPdf1NodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        ).nodeType(org.knime.core.node.NodeFactory.NodeType.Other)
        .keywords("autoSplitPdf_1", "POST /api/v1/general/split-by-size-or-count")
        ;

    /**
     * Passes the shared NODE definition to DefaultNodeFactory, which needs no other state from
     * this class.
     */
    public AutoSplitPdf1NodeFactory() {
        super(NODE);
    }

}
