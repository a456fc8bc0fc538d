/*
 * Builds the Swing "Options" tab for this node and copies its four values between the widgets and
 * a private settings object. The panel has one row per setting in a three-column grid: a
 * right-aligned label, an empty spacer label, and an input that stretches. saveSettingsTo reads
 * the widgets into the settings object, validates it, then writes it out. loadSettingsFrom goes
 * the other way and then calls updateComponents. Both combo boxes take their choices from the
 * settings class's static arrays, so the dialog offers exactly the values the settings class
 * declares.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstorefilebatch;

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

/**
 * &lt;NodeDialog&gt; for the &quot;Get Vector Store File Batch&quot; Node.
 *
 * @see org.knime.core.node.NodeDialogPane
 */
class GetVectorStoreFileBatchNodeDialog extends NodeDialogPane {
    /**
     * Owned by the dialog and used only as a buffer between the widgets and the NodeSettings
     * passed in; the model keeps its own separate instance.
     */
    private final GetVectorStoreFileBatchNodeSettings nodeSettings = new GetVectorStoreFileBatchNodeSettings();

    private JComboBox<String> openAIBeta;
    private JTextField vectorStoreId;
    private JTextField batchId;
    private JComboBox<ResponseMapper> resultFormat;

    GetVectorStoreFileBatchNodeDialog() {
        super();

        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise the weight and fill of the previous row's input would carry over
        // to the next label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);

        // The middle column holds an empty JLabel in every row, keeping the three-column grid the
        // same for all rows.
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column gets weight 1.0 and horizontal fill, so all extra width goes to
        // the inputs while labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(GetVectorStoreFileBatchNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton batchIdLabel = new LabelButton("Batch Id:");
        panel.add(batchIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        batchId = new JTextField(30);
        panel.add(batchId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetVectorStoreFileBatchNodeSettings.MAPPERS);
        // Combo entries are ResponseMapper objects, so the renderer supplied by ResponseMapper
        // draws them instead of the default one.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        // The row index moves past the last row, but nothing more is added.
        c.gridy++;


        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // The combo box holds Strings, so the cast matches its contents; empty text fields yield
        // "" rather than null, which validateSettings still rejects.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        nodeSettings.batchId(batchId.getText());
        // Only the mapper's identifier string is stored; getResponseMapper later looks the object
        // up again by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty Vector Store Id or Batch Id
        // makes the save throw and leaves the NodeSettings untouched, though the buffer fields
        // already hold the new values.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // The combo box is not editable, so a stored value that is not in OPEN_AI_BETA_VALUES
        // leaves the current selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        batchId.setText(nodeSettings.batchId());
        // getResponseMapper resolves the stored identifier; orElseThrow makes an identifier that
        // matches no entry in MAPPERS throw NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
