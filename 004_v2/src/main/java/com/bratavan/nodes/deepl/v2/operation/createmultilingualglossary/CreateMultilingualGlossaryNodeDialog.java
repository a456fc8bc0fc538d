/*
 * Builds the Swing dialog for the multilingual glossary node: one Options tab with rows for name,
 * dictionaries and result format. loadSettingsFrom fills a private settings object from KNIME
 * settings and pushes its values into the widgets. saveSettingsTo does the reverse, validating
 * before writing so that an incomplete form is rejected with an InvalidSettingsException. The
 * dialog owns its own settings instance, separate from the model's, and the two meet only through
 * the saved settings.
 */
package com.bratavan.nodes.deepl.v2.operation.createmultilingualglossary;

import com.bratavan.nodes.deepl.v2.ArrayInput;
import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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

class CreateMultilingualGlossaryNodeDialog extends NodeDialogPane {

    private final CreateMultilingualGlossaryNodeSettings nodeSettings = new CreateMultilingualGlossaryNodeSettings();

    private JTextField name;
    private ArrayInput dictionaries;
    private JComboBox<ResponseMapper> resultFormat;

    CreateMultilingualGlossaryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; skipping a reset would carry the previous cell's values into the next. Each
        // row has a label anchored east in column 0, an empty spacer label in column 1, and the
        // input in column 2 with weightx 1 so it takes the extra width.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("Name:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        name = new JTextField(30);
        panel.add(name, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label1 = new LabelButton("Dictionaries:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        dictionaries = new ArrayInput();
        panel.add(dictionaries, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same static MAPPERS instances that getResponseMapper returns, which
        // lets loadSettingsFrom select the stored mapper directly.
        resultFormat = new JComboBox<>(CreateMultilingualGlossaryNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.name(name.getText());
        nodeSettings.dictionaries(dictionaries.getValues());
        // The selected item is a ResponseMapper from MAPPERS; only its identifier string is
        // stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        name.setText(nodeSettings.name());
        dictionaries.setValues(nodeSettings.dictionaries());
        // Throws NoSuchElementException if the stored result format names no mapper in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
