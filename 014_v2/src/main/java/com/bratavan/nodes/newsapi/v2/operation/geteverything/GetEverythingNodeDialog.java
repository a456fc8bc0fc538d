/*
 * Builds the settings dialog for the "everything" search node: one "Options" tab laid out as a
 * three-column grid, where each search option row has a clickable label, an enable checkbox and a
 * value editor (text field, combo box or spinner), followed by a result format row without a
 * checkbox. Each checkbox decides whether its editor is enabled, and updateComponents keeps the
 * editors in step after every toggle and after loading. loadSettingsFrom reads the stored settings
 * into the shared GetEverythingNodeSettings holder and then into the widgets. saveSettingsTo goes
 * the other way: it copies every widget into the holder, validates it and writes it out. Because
 * the constructor builds all widgets, both methods can rely on every widget field being set.
 */
package com.bratavan.nodes.newsapi.v2.operation.geteverything;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetEverythingNodeDialog extends NodeDialogPane {
    /**
     * Holder reused by every load and save, so it never keeps its own copy of the dialog state
     * between the two; it only bridges widgets and the KNIME settings objects.
     */
    private final GetEverythingNodeSettings nodeSettings = new GetEverythingNodeSettings();

    /**
     * Each option is a pair of a value widget and an "...Enabled" checkbox; the node model adds a
     * query parameter only when its checkbox flag was saved as selected, so an unchecked option is
     * left out of the request.
     */
    private JTextField q;
    private JCheckBox qEnabled;
    private JComboBox<String> searchIn;
    private JCheckBox searchInEnabled;
    private JTextField sources;
    private JCheckBox sourcesEnabled;
    private JTextField domains;
    private JCheckBox domainsEnabled;
    private JTextField excludeDomains;
    private JCheckBox excludeDomainsEnabled;
    private JTextField from;
    private JCheckBox fromEnabled;
    private JTextField to;
    private JCheckBox toEnabled;
    private JComboBox<String> language;
    private JCheckBox languageEnabled;
    private JComboBox<String> sortBy;
    private JCheckBox sortByEnabled;
    private JSpinner pageSize;
    private JCheckBox pageSizeEnabled;
    private JSpinner page;
    private JCheckBox pageEnabled;
    /**
     * Unlike the other options, the result format has no enable checkbox and is always saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widget fields are assigned inside createOptionsPanel, so load and save work only after
     * this constructor has run.
     */
    GetEverythingNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Column 0 holds the right-aligned label, column 1 the enable checkbox, and column 2 the
        // editor, which alone gets weightx 1 and horizontal fill, so it takes all extra width.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor; otherwise the label would inherit the stretch and left alignment left
        // over from the previous row's editor.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        qEnabled = new JCheckBox();
        // Clicking the checkbox has already flipped its state when this listener runs, so only the
        // editor enablement needs refreshing.
        qEnabled.addActionListener(e -> updateComponents());
        // The label acts as a second toggle for the checkbox. JCheckBox.setSelected does not fire
        // action listeners, so updateComponents must be called here explicitly or the editor would
        // stay in its old enabled state.
        queryLabel.addActionListener(e -> {
            qEnabled.setSelected(!qEnabled.isSelected());
            updateComponents();
        });
        panel.add(qEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        q = new JTextField(30);
        panel.add(q, c);

        // Moves to the next row; the same label, checkbox and editor pattern repeats for every
        // option below.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton searchInLabel = new LabelButton("Search In:");
        panel.add(searchInLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        searchInEnabled = new JCheckBox();
        searchInEnabled.addActionListener(e -> updateComponents());
        searchInLabel.addActionListener(e -> {
            searchInEnabled.setSelected(!searchInEnabled.isSelected());
            updateComponents();
        });
        panel.add(searchInEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Combo entries come from the settings class, so the dialog can only offer values that
        // list contains.
        searchIn = new JComboBox<>(GetEverythingNodeSettings.SEARCH_IN_VALUES);
        panel.add(searchIn, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sourcesLabel = new LabelButton("Sources:");
        panel.add(sourcesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sourcesEnabled = new JCheckBox();
        sourcesEnabled.addActionListener(e -> updateComponents());
        sourcesLabel.addActionListener(e -> {
            sourcesEnabled.setSelected(!sourcesEnabled.isSelected());
            updateComponents();
        });
        panel.add(sourcesEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Sources, domains and excluded domains are each kept as one free-text string; the dialog
        // does not split or check it and hands the text to the settings unchanged.
        sources = new JTextField(30);
        panel.add(sources, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton domainsLabel = new LabelButton("Domains:");
        panel.add(domainsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        domainsEnabled = new JCheckBox();
        domainsEnabled.addActionListener(e -> updateComponents());
        domainsLabel.addActionListener(e -> {
            domainsEnabled.setSelected(!domainsEnabled.isSelected());
            updateComponents();
        });
        panel.add(domainsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        domains = new JTextField(30);
        panel.add(domains, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton excludeDomainsLabel = new LabelButton("Exclude Domains:");
        panel.add(excludeDomainsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        excludeDomainsEnabled = new JCheckBox();
        excludeDomainsEnabled.addActionListener(e -> updateComponents());
        excludeDomainsLabel.addActionListener(e -> {
            excludeDomainsEnabled.setSelected(!excludeDomainsEnabled.isSelected());
            updateComponents();
        });
        panel.add(excludeDomainsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        excludeDomains = new JTextField(30);
        panel.add(excludeDomains, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fromLabel = new LabelButton("From:");
        panel.add(fromLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fromEnabled = new JCheckBox();
        fromEnabled.addActionListener(e -> updateComponents());
        fromLabel.addActionListener(e -> {
            fromEnabled.setSelected(!fromEnabled.isSelected());
            updateComponents();
        });
        panel.add(fromEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // From and to dates are plain text; any format rule is left to the settings validation or
        // to the server, since the text is stored and sent as typed.
        from = new JTextField(30);
        panel.add(from, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton toLabel = new LabelButton("To:");
        panel.add(toLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        toEnabled = new JCheckBox();
        toEnabled.addActionListener(e -> updateComponents());
        toLabel.addActionListener(e -> {
            toEnabled.setSelected(!toEnabled.isSelected());
            updateComponents();
        });
        panel.add(toEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        to = new JTextField(30);
        panel.add(to, c);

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
        // Language choices, like the other combo boxes, come from a fixed array in the settings
        // class.
        language = new JComboBox<>(GetEverythingNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortByLabel = new LabelButton("Sort By:");
        panel.add(sortByLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortByEnabled = new JCheckBox();
        sortByEnabled.addActionListener(e -> updateComponents());
        sortByLabel.addActionListener(e -> {
            sortByEnabled.setSelected(!sortByEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortByEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sortBy = new JComboBox<>(GetEverythingNodeSettings.SORT_BY_VALUES);
        panel.add(sortBy, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton pageSizeLabel = new LabelButton("Page Size:");
        panel.add(pageSizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageSizeEnabled = new JCheckBox();
        pageSizeEnabled.addActionListener(e -> updateComponents());
        pageSizeLabel.addActionListener(e -> {
            pageSizeEnabled.setSelected(!pageSizeEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageSizeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Default, minimum and maximum come from the settings constants with a step of 1, so the
        // spinner arrows stay within that range.
        pageSize = new JSpinner(new SpinnerNumberModel(
            GetEverythingNodeSettings.PAGE_SIZE_DEFAULT_VALUE,
            GetEverythingNodeSettings.PAGE_SIZE_MINIMUM_VALUE,
            GetEverythingNodeSettings.PAGE_SIZE_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(pageSize, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageEnabled = new JCheckBox();
        pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {
            pageEnabled.setSelected(!pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same spinner setup as page size, with the page bounds from the settings class.
        page = new JSpinner(new SpinnerNumberModel(
            GetEverythingNodeSettings.PAGE_DEFAULT_VALUE,
            GetEverythingNodeSettings.PAGE_MINIMUM_VALUE,
            GetEverythingNodeSettings.PAGE_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(page, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label has no listener, since there is no checkbox to toggle for this row.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so this row has the same three cells as the
        // rows above it.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds ResponseMapper objects rather than strings; the custom renderer controls
        // how each one is displayed.
        resultFormat = new JComboBox<>(GetEverythingNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables each editor exactly when its checkbox is selected. Disabled editors keep their
     * values, and those values are still saved, so turning an option back on restores its last
     * entry. The result format combo is not touched and stays enabled.
     */
    private void updateComponents() {
        q.setEnabled(qEnabled.isSelected());
        searchIn.setEnabled(searchInEnabled.isSelected());
        sources.setEnabled(sourcesEnabled.isSelected());
        domains.setEnabled(domainsEnabled.isSelected());
        excludeDomains.setEnabled(excludeDomainsEnabled.isSelected());
        from.setEnabled(fromEnabled.isSelected());
        to.setEnabled(toEnabled.isSelected());
        language.setEnabled(languageEnabled.isSelected());
        sortBy.setEnabled(sortByEnabled.isSelected());
        pageSize.setEnabled(pageSizeEnabled.isSelected());
        page.setEnabled(pageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is copied whether or not its option is enabled, so the saved settings keep
        // both the value and the flag that decides if it is sent.
        nodeSettings.q(q.getText());
        nodeSettings.qEnabled(qEnabled.isSelected());
        nodeSettings.searchIn((String) searchIn.getSelectedItem());
        nodeSettings.searchInEnabled(searchInEnabled.isSelected());
        nodeSettings.sources(sources.getText());
        nodeSettings.sourcesEnabled(sourcesEnabled.isSelected());
        nodeSettings.domains(domains.getText());
        nodeSettings.domainsEnabled(domainsEnabled.isSelected());
        nodeSettings.excludeDomains(excludeDomains.getText());
        nodeSettings.excludeDomainsEnabled(excludeDomainsEnabled.isSelected());
        nodeSettings.from(from.getText());
        nodeSettings.fromEnabled(fromEnabled.isSelected());
        nodeSettings.to(to.getText());
        nodeSettings.toEnabled(toEnabled.isSelected());
        nodeSettings.language((String) language.getSelectedItem());
        nodeSettings.languageEnabled(languageEnabled.isSelected());
        nodeSettings.sortBy((String) sortBy.getSelectedItem());
        nodeSettings.sortByEnabled(sortByEnabled.isSelected());
        // The cast unboxes the spinner's Object value and works only while the spinner model holds
        // Integer values, as the SpinnerNumberModel built above does.
        nodeSettings.pageSize((int) pageSize.getValue());
        nodeSettings.pageSizeEnabled(pageSizeEnabled.isSelected());
        nodeSettings.page((int) page.getValue());
        nodeSettings.pageEnabled(pageEnabled.isSelected());
        // Only the mapper's identifier is stored; getResponseMapper later turns it back into a
        // mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException reaches the
        // dialog and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The stored settings are read into the holder first; every widget below is then filled
        // from its getters.
        nodeSettings.loadSettingsFrom(settings);
        q.setText(nodeSettings.q());
        qEnabled.setSelected(nodeSettings.qEnabled());
        // For a non-editable JComboBox, setSelectedItem ignores a value that is not in the list,
        // so an unknown stored value leaves the current selection as it was.
        searchIn.setSelectedItem(nodeSettings.searchIn());
        searchInEnabled.setSelected(nodeSettings.searchInEnabled());
        sources.setText(nodeSettings.sources());
        sourcesEnabled.setSelected(nodeSettings.sourcesEnabled());
        domains.setText(nodeSettings.domains());
        domainsEnabled.setSelected(nodeSettings.domainsEnabled());
        excludeDomains.setText(nodeSettings.excludeDomains());
        excludeDomainsEnabled.setSelected(nodeSettings.excludeDomainsEnabled());
        from.setText(nodeSettings.from());
        fromEnabled.setSelected(nodeSettings.fromEnabled());
        to.setText(nodeSettings.to());
        toEnabled.setSelected(nodeSettings.toEnabled());
        language.setSelectedItem(nodeSettings.language());
        languageEnabled.setSelected(nodeSettings.languageEnabled());
        sortBy.setSelectedItem(nodeSettings.sortBy());
        sortByEnabled.setSelected(nodeSettings.sortByEnabled());
        pageSize.setValue(nodeSettings.pageSize());
        pageSizeEnabled.setSelected(nodeSettings.pageSizeEnabled());
        page.setValue(nodeSettings.page());
        pageEnabled.setSelected(nodeSettings.pageEnabled());
        // The stored identifier is resolved to a mapper object, which must match one of the
        // entries in MAPPERS to be selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // This must come after all checkboxes are set, because setSelected does not fire their
        // action listeners and the editors would otherwise keep the enabled state from before
        // loading.
        updateComponents();
    }
}
