/*
 * Builds the Swing options tab where a user edits the URL, the analyze flag and the result format,
 * and moves those values between the widgets and a settings object. The constructor lays out the
 * single tab. loadSettingsFrom fills the settings object from stored settings and then pushes its
 * values into the widgets. saveSettingsTo goes the other way: it copies widget state into the same
 * settings object, validates it and writes it out. The settings object held in a field is the
 * state both directions pass through, so a save validates the current widget values, not the last
 * loaded ones.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.newswebsitetorssfeed;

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

/**
 * Node dialog of the "News Website To RSS Feed" node.
 */
class NewsWebsiteToRSSFeedNodeDialog extends NodeDialogPane {

    /**
     * Staging object for both load and save; every save overwrites all three of its values from
     * the widgets before validating.
     */
    private final NewsWebsiteToRSSFeedNodeSettings nodeSettings = new NewsWebsiteToRSSFeedNodeSettings();

    private JTextField url;

    private JCheckBox analyze;

    private JComboBox<ResponseMapper> resultFormat;

    /** New pane for configuring the node dialog. */
    NewsWebsiteToRSSFeedNodeDialog() {
        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Each row uses three grid columns: a right-aligned label in column 0, an empty JLabel
        // spacer in column 1, and the editor in column 2, which alone gets weight 1 and horizontal
        // fill so it stretches as the dialog widens.
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        // The insets and the gridy counter carry over to every row, so each row resets gridx,
        // weightx, fill and anchor, which the previous row's editor left set to its own values.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton urlLabel = new LabelButton("URL:");
        panel.add(urlLabel, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        url = new JTextField(30);
        panel.add(url, c);
        // Advancing gridy is what starts the next row; without it the next label would land in the
        // same grid row.
        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton analyzeLabel = new LabelButton("Analyze:");
        panel.add(analyzeLabel, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The checkbox text is only a caption; the value sent to the settings comes from
        // isSelected.
        analyze = new JCheckBox("true");
        panel.add(analyze, c);
        c.gridy += 1;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the MAPPERS instances themselves, and getResponseMapper returns one of
        // them, so setSelectedItem in loadSettingsFrom finds the matching entry.
        resultFormat = new JComboBox<>(NewsWebsiteToRSSFeedNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy += 1;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.url(url.getText());
        nodeSettings.analyze(analyze.isSelected());
        // Only the chosen mapper's identifier string is stored; the model maps it back to a mapper
        // through getResponseMapper.
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());
        // Validation runs before writing, so an empty URL makes the save fail with an
        // InvalidSettingsException instead of persisting an unusable configuration.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Loading into the staging object first lets absent keys fall back to its defaults before
        // the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        url.setText(nodeSettings.url());
        analyze.setSelected(nodeSettings.analyze());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
