/*
 * Builds the node's settings dialog with one "Options" tab. The tab has three optional query
 * filters (category, language and country) and a result-format row. Each filter row has a
 * clickable label, an enable checkbox and a combo box filled from the allowed values in
 * GetSourcesNodeSettings. The values live in the Swing components: loadSettingsFrom copies a
 * settings object into them, and saveSettingsTo copies them back, validates and writes.
 * updateComponents keeps each combo's enabled state tied to its checkbox, so it runs after every
 * toggle and after loading.
 */
package com.bratavan.nodes.newsapi.v2.operation.getsources;

import com.bratavan.nodes.newsapi.v2.LabelButton;
import com.bratavan.nodes.newsapi.v2.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetSourcesNodeDialog extends NodeDialogPane {

    /**
     * Used only as a carrier between the components and the settings objects passed in, so its
     * content between calls does not matter.
     */
    private final GetSourcesNodeSettings nodeSettings = new GetSourcesNodeSettings();
    private JComboBox<String> category;
    private JCheckBox categoryEnabled;
    private JComboBox<String> language;
    private JCheckBox languageEnabled;
    private JComboBox<String> country;
    private JCheckBox countryEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; the choice is saved by identifier and
     * restored by object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetSourcesNodeDialog() {
        // The panel is built here, so every component field is set before KNIME can call
        // loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell, so each row resets gridx, weightx,
        // fill and anchor. Otherwise the previous cell's values would carry over. Column 0 is the
        // right-aligned label, column 1 the checkbox and column 2 the combo, whose weightx of 1
        // takes all the extra width.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton categoryLabel = new LabelButton("Category:");
        panel.add(categoryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        categoryEnabled = new JCheckBox();
        categoryEnabled.addActionListener(e -> updateComponents());
        // setSelected on a JCheckBox fires no action event, so updateComponents has to be called
        // here; otherwise clicking the label would toggle the box without enabling or disabling
        // the combo.
        categoryLabel.addActionListener(e -> {
            categoryEnabled.setSelected(!categoryEnabled.isSelected());
            updateComponents();
        });
        panel.add(categoryEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A non-editable combo ignores setSelectedItem for a value that is not in this array, so a
        // stored value outside CATEGORY_VALUES leaves the previous selection in place.
        category = new JComboBox<>(GetSourcesNodeSettings.CATEGORY_VALUES);
        panel.add(category, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton languageLabel = new LabelButton("Language:");
        panel.add(languageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        languageEnabled = new JCheckBox();
        languageEnabled.addActionListener(e -> updateComponents());
        languageLabel.addActionListener(e -> {
            languageEnabled.setSelected(!languageEnabled.isSelected());
            updateComponents();
        });
        panel.add(languageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        language = new JComboBox<>(GetSourcesNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton countryLabel = new LabelButton("Country:");
        panel.add(countryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        countryEnabled = new JCheckBox();
        countryEnabled.addActionListener(e -> updateComponents());
        countryLabel.addActionListener(e -> {
            countryEnabled.setSelected(!countryEnabled.isSelected());
            updateComponents();
        });
        panel.add(countryEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        country = new JComboBox<>(GetSourcesNodeSettings.COUNTRY_VALUES);
        panel.add(country, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the checkbox column, so the format combo lines up in column
        // 2; the format has no enable flag.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSourcesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Only enablement changes; a disabled combo keeps its selection, and saveSettingsTo still
     * stores it.
     */
    private void updateComponents() {
        category.setEnabled(categoryEnabled.isSelected());
        language.setEnabled(languageEnabled.isSelected());
        country.setEnabled(countryEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is stored whether or not its checkbox is ticked, so turning a filter back on
        // restores the last choice. The execute step only reads the enabled ones.
        nodeSettings.category((String) category.getSelectedItem());
        nodeSettings.categoryEnabled(categoryEnabled.isSelected());
        nodeSettings.language((String) language.getSelectedItem());
        nodeSettings.languageEnabled(languageEnabled.isSelected());
        nodeSettings.country((String) country.getSelectedItem());
        nodeSettings.countryEnabled(countryEnabled.isSelected());
        // The format is stored as the mapper's identifier string, not as the object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // outgoing settings untouched and keeps the dialog open.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The incoming settings are parsed into the shared object first; the lines below read from
        // it.
        nodeSettings.loadSettingsFrom(settings);
        category.setSelectedItem(nodeSettings.category());
        categoryEnabled.setSelected(nodeSettings.categoryEnabled());
        language.setSelectedItem(nodeSettings.language());
        languageEnabled.setSelected(nodeSettings.languageEnabled());
        country.setSelectedItem(nodeSettings.country());
        countryEnabled.setSelected(nodeSettings.countryEnabled());
        // The combo finds the entry by equals against the MAPPERS items.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // The setSelected calls above fire no action events, so the combos' enabled state is
        // synced explicitly here.
        updateComponents();
    }

}
