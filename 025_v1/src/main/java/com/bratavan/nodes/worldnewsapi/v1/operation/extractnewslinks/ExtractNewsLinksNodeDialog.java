/*
 * Builds the Swing options tab for the extract-news-links node and copies values between its three
 * input components and a private settings object. Loading reads the stored settings into that
 * object and then pushes them into the text field, check box and combo box. Saving goes the other
 * way and validates before anything is written.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnewslinks;

import com.bratavan.nodes.worldnewsapi.v1.LabelButton;
import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class ExtractNewsLinksNodeDialog extends NodeDialogPane {

    /**
     * A scratch copy used only to convert between the components and NodeSettings; it is a
     * separate instance from the one the node model holds.
     */
    private final ExtractNewsLinksNodeSettings nodeSettings = new ExtractNewsLinksNodeSettings();
    private JTextField url;
    private JCheckBox analyze;
    private JComboBox<ResponseMapper> resultFormat;

    ExtractNewsLinksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a GridBagLayout: a right-anchored label in column 0, an empty JLabel
     * spacer in column 1, and the input in column 2 with weightx 1.0 and horizontal fill, so only
     * the inputs widen when the dialog grows. Each row resets gridx, weightx, fill and anchor
     * because the same constraints object is reused for every add.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton urlLabel = new LabelButton("URL:");
        panel.add(urlLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        url = new JTextField(30);
        panel.add(url, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton analyzeLabel = new LabelButton("Analyze:");
        panel.add(analyzeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        analyze = new JCheckBox("true");
        panel.add(analyze, c);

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
        // The combo box holds the mapper objects themselves and the renderer decides how they are
        // shown; loadSettingsFrom selects by passing one of these same instances.
        resultFormat = new JComboBox<>(ExtractNewsLinksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.url(url.getText());
        nodeSettings.analyze(analyze.isSelected());
        // The selected mapper is stored as its identifier string, which getResponseMapper later
        // matches back against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty URL throws InvalidSettingsException and
        // nothing reaches the settings store.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        url.setText(nodeSettings.url());
        analyze.setSelected(nodeSettings.analyze());
        // getResponseMapper throws NoSuchElementException if the loaded identifier names no mapper
        // in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
