/*
 * Builds the options tab for the vector-store file-batch cancel node, with four rows: the OpenAI
 * Beta choice, the vector store id, the batch id and the result format. Opening the dialog loads
 * stored settings into a CancelVectorStoreFileBatchNodeSettings instance and pushes them into the
 * widgets. Saving reads every widget back, validates, and only then writes, so a failed check
 * blocks the save.
 */
package com.bratavan.nodes.openai.v1.operation.cancelvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CancelVectorStoreFileBatchNodeDialog extends NodeDialogPane {
    /**
     * Working copy that carries values between the widgets and the stored settings, separate from
     * the instance the node model reads.
     */
    private final CancelVectorStoreFileBatchNodeSettings nodeSettings =
        new CancelVectorStoreFileBatchNodeSettings();

    private JComboBox<String> openAIBeta;

    private JTextField vectorStoreId;

    private JTextField batchId;

    private JComboBox<ResponseMapper> resultFormat;

    CancelVectorStoreFileBatchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row repeats the same pattern on one reused GridBagConstraints: a right-aligned label in
     * column 0, an empty spacer label in column 1, and the input in column 2. The input alone gets
     * weightx 1 and horizontal fill, so only the inputs widen when the dialog is resized.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from OPEN_AI_BETA_VALUES. The combo box is not editable, so only the
        // listed values can be picked.
        openAIBeta = new JComboBox<>(CancelVectorStoreFileBatchNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);
        // Starting a new row resets gridx, weight, fill and anchor, because the shared constraints
        // still hold the previous input's values.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton batchIdLabel = new LabelButton("Batch Id:");
        panel.add(batchIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        batchId = new JTextField(30);
        panel.add(batchId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the entries of MAPPERS, shown through ResponseMapper.ListCellRenderer.
        resultFormat = new JComboBox<>(CancelVectorStoreFileBatchNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // no components depend on each other
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        // The selected beta item is read as a string. The result format is stored by its
        // identifier rather than as the mapper object.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        nodeSettings.batchId(batchId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before saving, so invalid input leaves the stored settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings,
        PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable combo box, a stored value that is not among the listed choices leaves
        // the current selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        batchId.setText(nodeSettings.batchId());
        // The mapper returned is an element of MAPPERS, the same instances the combo box holds, so
        // the selection matches. An unknown format throws here instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
