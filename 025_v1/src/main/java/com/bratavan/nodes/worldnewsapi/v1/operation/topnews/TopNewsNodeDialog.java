/*
 * Builds the Swing options tab for the top-news node and moves values between its widgets and a
 * TopNewsNodeSettings instance. Loading reads the stored settings into that instance, copies each
 * value into a widget and then calls updateComponents, so the date field and the headlines box
 * follow their enable checkboxes. Saving runs the reverse path: widget values are written into the
 * same instance and validated before anything is stored. The date and headlines rows each pair an
 * enable checkbox with a value widget, and clicking the row's label also toggles that checkbox.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.topnews;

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

class TopNewsNodeDialog extends NodeDialogPane {

    /**
     * Shared by load and save; each save overwrites all seven values in it before validating, so
     * nothing from an earlier load leaks into the result.
     */
    private final TopNewsNodeSettings nodeSettings = new TopNewsNodeSettings();

    private JTextField sourceCountry;

    private JTextField language;

    private JTextField date;

    /**
     * When cleared, updateComponents disables the date field and the model leaves the date
     * parameter out of the request.
     */
    private JCheckBox dateEnabled;

    /**
     * Holds the value of the option itself, separate from headlinesOnlyEnabled, which decides
     * whether the value is sent at all.
     */
    private JCheckBox headlinesOnly;

    private JCheckBox headlinesOnlyEnabled;

    private JComboBox<ResponseMapper> resultFormat;


    TopNewsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows in a three-column GridBagLayout: a right-aligned label, a middle column
     * with either an enable checkbox or an empty label, and a value widget that takes all extra
     * width through weightx 1 and horizontal fill. One constraints object is reused, so each row
     * must reset gridx, weightx, fill and anchor before adding its label, or the previous row's
     * values carry over.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var sourceCountryLabel = new LabelButton("Source Country:");
        panel.add(sourceCountryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so the value widget still lands in the third
        // column on rows without an enable checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sourceCountry = new JTextField(30);
        panel.add(sourceCountry, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var languageLabel = new LabelButton("Language:");
        panel.add(languageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        language = new JTextField(30);
        panel.add(language, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var dateLabel = new LabelButton("Date:");
        panel.add(dateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        dateEnabled = new JCheckBox();
        dateEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's action listeners, so after flipping it from the
        // label the enabled state has to be refreshed by calling updateComponents here.
        dateLabel.addActionListener(e -> {
            dateEnabled.setSelected(!dateEnabled.isSelected());
            updateComponents();
        });
        panel.add(dateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        date = new JTextField(30);
        panel.add(date, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var headlinesOnlyLabel = new LabelButton("Headlines Only:");
        panel.add(headlinesOnlyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        headlinesOnlyEnabled = new JCheckBox();
        headlinesOnlyEnabled.addActionListener(e -> updateComponents());
        headlinesOnlyLabel.addActionListener(e -> {
            headlinesOnlyEnabled.setSelected(!headlinesOnlyEnabled.isSelected());
            updateComponents();
        });
        panel.add(headlinesOnlyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The checkbox labelled true is the value: selected sends true, cleared sends false, but
        // only while headlinesOnlyEnabled is ticked.
        headlinesOnly = new JCheckBox("true");
        panel.add(headlinesOnly, c);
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
        // The entries come from MAPPERS and are drawn by ResponseMapper's own renderer; only the
        // selected entry's identifier is stored.
        resultFormat = new JComboBox<>(TopNewsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * A disabled widget keeps its text or state, and saveSettingsTo still stores it; only the
     * enable flag decides whether the model uses it.
     */
    private void updateComponents() {
        date.setEnabled(dateEnabled.isSelected());
        headlinesOnly.setEnabled(headlinesOnlyEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.sourceCountry(sourceCountry.getText());
        nodeSettings.language(language.getText());
        nodeSettings.date(date.getText());
        nodeSettings.dateEnabled(dateEnabled.isSelected());
        nodeSettings.headlinesOnly(headlinesOnly.isSelected());
        nodeSettings.headlinesOnlyEnabled(headlinesOnlyEnabled.isSelected());
        // The selection is cast back to ResponseMapper and reduced to its identifier string, which
        // getResponseMapper later resolves to a mapper again.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Runs before anything is written to settings, so an empty source country, language or
        // result format aborts the save with an InvalidSettingsException.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        sourceCountry.setText(nodeSettings.sourceCountry());
        language.setText(nodeSettings.language());
        date.setText(nodeSettings.date());
        dateEnabled.setSelected(nodeSettings.dateEnabled());
        headlinesOnly.setSelected(nodeSettings.headlinesOnly());
        headlinesOnlyEnabled.setSelected(nodeSettings.headlinesOnlyEnabled());
        // Selects the entry returned by getResponseMapper, which throws if the loaded identifier
        // matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must come after the checkbox updates, since setSelected fires no action listener and the
        // enabled state would otherwise be left from the previous load.
        updateComponents();
    }

}
