/*
 * Builds the Swing options tab for the show-episodes request and moves values between its widgets
 * and a GetAShowsEpisodesNodeSettings instance. loadSettingsFrom reads the stored settings into
 * that instance, copies each value into a widget, then syncs the enabled states. saveSettingsTo
 * copies the widgets back, validates and writes. Market, limit and offset each have a checkbox
 * that decides whether the matching input is editable, and updateComponents keeps the two in step.
 */
package com.bratavan.nodes.spotify.v1.operation.getashowsepisodes;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * This is an example implementation of the node dialog of the
 * "GetAShowsEpisodes" node.
 *
 */
class GetAShowsEpisodesNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object reused for every load and save; while the dialog is open, the
     * widgets hold the current values, not this object.
     */
    private final GetAShowsEpisodesNodeSettings nodeSettings;

    private JTextField id;

    private JTextField market;
    /**
     * Decides whether market is sent; the text in market is saved either way, so unticking the box
     * keeps the last value.
     */
    private JCheckBox marketEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JSpinner offset;
    private JCheckBox offsetEnabled;

    /**
     * Options come from MAPPERS in array order; only the selected mapper's identifier is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetAShowsEpisodesNodeDialog() {
        nodeSettings = new GetAShowsEpisodesNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        /* Construct panel */
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        /* Initialize and fill constraints */
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is changed and reused for every component, so each row resets
        // gridx, weightx, fill and anchor before adding; otherwise a value left over from the
        // previous cell would carry into the next.
        c.insets = new Insets(2, 2, 2, 2);

        /* Add parameter components */
        c.gridy = 0;
        // Each row has three cells: the label anchored east in column 0, a checkbox or blank
        // placeholder in column 1, and the input in column 2, which alone gets weightx 1 and so
        // takes all spare width.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label0 = new LabelButton("Id:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 because Id has no toggle, keeping its input aligned with
        // the toggled rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label1 = new LabelButton("Market:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox; setSelected fires no action event, so
        // updateComponents is called here by hand.
        label1.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label2 = new LabelButton("Limit:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Spinner bounds come from the settings constants: 1 to 50, starting at 20, with a step of
        // 1.
        limit = new JSpinner(new SpinnerNumberModel(
            GetAShowsEpisodesNodeSettings.LIMIT_DEFAULT_VALUE,
            GetAShowsEpisodesNodeSettings.LIMIT_MINIMUM_VALUE,
            GetAShowsEpisodesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label3 = new LabelButton("Offset:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, which SpinnerNumberModel treats as no bound,
        // so only the start value 0 and the step of 1 apply.
        offset = new JSpinner(new SpinnerNumberModel(
            GetAShowsEpisodesNodeSettings.OFFSET_DEFAULT_VALUE,
            GetAShowsEpisodesNodeSettings.OFFSET_MINIMUM_VALUE,
            GetAShowsEpisodesNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This LabelButton gets no listener, since the result format has no on/off toggle.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetAShowsEpisodesNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out each optional input whose checkbox is cleared; it changes only editability, never
     * values, so disabled fields still keep and save their contents.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // The spinner model holds Integer values, so the cast holds, and the value is unboxed into
        // the int setter.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        // The combo box holds only MAPPERS entries, so the cast holds; storing the identifier
        // keeps the saved format a plain string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so a blank Id throws InvalidSettingsException and
        // nothing reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the defaults in loadSettingsFrom, so a new node opens with
        // limit 20, offset 0 and all toggles off.
        nodeSettings.loadSettingsFrom(settings);

        id.setText(nodeSettings.id());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // getResponseMapper looks up the mapper by its stored identifier and throws when none
        // matches; that exception propagates out of this method.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected on the checkboxes fires no action event, so
        // their listeners never ran to update the enabled states.
        updateComponents();
    }

}
