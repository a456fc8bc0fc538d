/*
 * Builds the configuration dialog for a search request and moves values between its widgets and a
 * SearchNodeSettings holder. Each parameter gets one grid row with a clickable label, an optional
 * "enabled" checkbox and an input field. The checkboxes only enable or disable their inputs, and
 * the node model later uses the saved flags to decide which query parameters to send. Loading
 * fills the widgets from stored settings and then syncs the enabled states. Saving copies the
 * widgets back, validates, and writes.
 */
package com.bratavan.nodes.spotify.v1.operation.search;

import com.bratavan.nodes.spotify.v1.ArrayInput;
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

class SearchNodeDialog extends NodeDialogPane {

    /**
     * Working copy that sits between the widgets and the framework's settings objects, refilled on
     * every load and save.
     */
    private final SearchNodeSettings nodeSettings = new SearchNodeSettings();
    private JTextField q;
    private ArrayInput type;
    private JTextField market;
    /**
     * Each *Enabled checkbox pairs with the input above it, and its saved flag decides whether
     * that parameter reaches the request URL.
     */
    private JCheckBox marketEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> includeExternal;
    private JCheckBox includeExternalEnabled;
    /**
     * Holds ResponseMapper objects for display, but only the selected mapper's identifier is
     * saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    SearchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before it places anything. Otherwise values left over from the previous cell
        // would carry into the next one.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton qLabel = new LabelButton("Q:");
        panel.add(qLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1 so that always-sent fields line up in column 2 with the
        // rows that do have a checkbox.
        panel.add(new JLabel(""), c); // checkbox placeholder
        c.gridx++;
        // Only the input column gets horizontal weight, so widening the dialog stretches the
        // inputs and not the labels or checkboxes.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        q = new JTextField(30);
        panel.add(q, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton typeLabel = new LabelButton("Type:");
        panel.add(typeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // checkbox placeholder
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Multi-value input limited to the allowed type constants; its values become repeated
        // "type" query parameters.
        type = new ArrayInput(SearchNodeSettings.TYPE_VALUES);
        panel.add(type, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        // Toggling the checkbox directly fires an action event, which refreshes the enabled state
        // of the input.
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire an ActionEvent, so
        // updateComponents must be called explicitly, or the input would stay in its old enabled
        // state.
        marketLabel.addActionListener(e -> {marketEnabled.setSelected(!marketEnabled.isSelected()); updateComponents();});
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
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents();});
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner is bounded by the settings' minimum and maximum and steps by 1, so typed
        // values outside that range are not accepted.
        limit = new JSpinner(new SpinnerNumberModel(
                SearchNodeSettings.LIMIT_DEFAULT_VALUE,
                SearchNodeSettings.LIMIT_MINIMUM_VALUE,
                SearchNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {offsetEnabled.setSelected(!offsetEnabled.isSelected()); updateComponents();});
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        offset = new JSpinner(new SpinnerNumberModel(
                SearchNodeSettings.OFFSET_DEFAULT_VALUE,
                SearchNodeSettings.OFFSET_MINIMUM_VALUE,
                SearchNodeSettings.OFFSET_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton includeExternalLabel = new LabelButton("Include External:");
        panel.add(includeExternalLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeExternalEnabled = new JCheckBox();
        includeExternalEnabled.addActionListener(e -> updateComponents());
        includeExternalLabel.addActionListener(e -> {includeExternalEnabled.setSelected(!includeExternalEnabled.isSelected()); updateComponents();});
        panel.add(includeExternalEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        includeExternal = new JComboBox<>(SearchNodeSettings.INCLUDE_EXTERNAL_VALUES);
        panel.add(includeExternal, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // checkbox placeholder
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(SearchNodeSettings.MAPPERS);
        // The custom renderer controls how each mapper object is shown in the drop-down.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Makes each optional input editable only while its checkbox is ticked. The q, type and result
     * format fields have no checkbox and are never disabled here.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        includeExternal.setEnabled(includeExternalEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies every widget into the settings holder before validating, so validation sees the
        // dialog's current state.
        nodeSettings.q(q.getText());
        nodeSettings.type(type.getValues());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // The cast to Integer assumes the spinner model holds Integer values; the same applies to
        // offset below.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.includeExternal((String) includeExternal.getSelectedItem());
        nodeSettings.includeExternalEnabled(includeExternalEnabled.isSelected());
        // The chosen mapper is reduced to its identifier, and getResponseMapper later resolves it
        // back.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so invalid input raises
        // InvalidSettingsException and the settings object is left untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Fills the holder first so that all the widget updates below read from one consistent
        // snapshot.
        nodeSettings.loadSettingsFrom(settings);

        q.setText(nodeSettings.q());
        type.setValues(nodeSettings.type());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        includeExternal.setSelectedItem(nodeSettings.includeExternal());
        includeExternalEnabled.setSelected(nodeSettings.includeExternalEnabled());
        // setSelectedItem matches the loaded mapper against the combo's items by equality; if
        // nothing matches, the selection does not change.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must come after the checkboxes are set, because setSelected fires no action listener and
        // the inputs would otherwise keep their earlier enabled state.
        updateComponents();
    }
}
